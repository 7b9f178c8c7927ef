/*
 * Holds one decoded Bitmap with its metadata (mime type, media id, name prefix, path, service
 * status) and converts it to and from JPEG bytes, ISO-8859-1 strings, Drawables and files. File
 * locations are built from prefix and idMedia and resolved by DEFileManager into three variants:
 * the full image, a "thumbnail"-suffixed copy and a cache copy. The load methods decode through
 * DEFileManager, then mark serviceStatus COMPLETED and record the path. The save methods write
 * through DEFileManager.doWriteImageFile and may register the result with the device's media
 * store. Every file-based method returns null or false until idMedia is set above zero.
 */
package com.zalrato.common.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.views.DEImageViewer;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class DEImage
{
    private final String CLASS_NAME = DEImage.class.getSimpleName();

    /**
     * ISO-8859-1 maps each byte value 0-255 to exactly one char, so setImage can turn a string
     * back into the original bytes one for one.
     */
    private final String ISO_IMAGE = "ISO-8859-1";

    /**
     * The default matches the JPEG encoding used by toByteArray; the value is also passed to
     * media-store registration and viewer intents.
     */
    private String mimeType = "image/jpeg";

    /**
     * Protected so that DEVideo can put its extracted video frame here directly.
     */
    protected Bitmap bitmapImage = null;

    protected String absolutePath = "";

    /**
     * Zero or negative means no file is attached: the file getters return null and the exists
     * checks return false.
     */
    private int idMedia = 0;

    private Uri uri;

    /**
     * Prepended to idMedia to build file names, e.g. prefix "p_" and id 42 give "p_42".
     */
    private String prefix = "";

    private DEServiceResponse serviceResponse;

    /**
     * Set to COMPLETED by a successful load; reset to UNKNOWN by recycle, by a null setBitmapImage
     * and by a failed loadFromSD(int, int).
     */
    private DEServiceStatus serviceStatus = DEServiceStatus.UNKNOWN;

    private boolean showHighResImage = false;

    private boolean isChanged = false;

    public Uri getUri()
    {
        return uri;
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
    }

    private String mediaStatus = "READY";

    private boolean isThumbnail = false;
    public static final int IMAGE_RESOLUTION_SMALL = 800;
    public static final int IMAGE_RESOLUTION_MEDIUM = 1200;
    /**
     * The largest bound, used by loadHighResFromSD.
     */
    public static final int IMAGE_RESOLUTION_BIG = 2000;

    public String getMediaStatus()
    {
        return mediaStatus;
    }

    public void setMediaStatus(String mediaStatus)
    {
        this.mediaStatus = mediaStatus;
    }

    public boolean isChanged()
    {
        return isChanged;
    }

    public void setChanged(boolean changed)
    {
        isChanged = changed;
    }

    public boolean isShowHighResImage()
    {
        return showHighResImage;
    }

    public void setShowHighResImage(boolean showHighResImage)
    {
        this.showHighResImage = showHighResImage;
    }

    public boolean isThumbnail()
    {
        return isThumbnail;
    }

    public void setIsThumbnail(boolean isThumbnail)
    {
        this.isThumbnail = isThumbnail;
    }

    /**
     * The file is processed in order: orientation is read from the path, the bitmap is decoded
     * within imageMaxResolution on both sides, rotated, resized when the bound is positive, and
     * then the source file is deleted. The source is deleted only after decoding succeeds. Any
     * exception returns null, and the file stays on disk if the failure came before the delete.
     */
    public static DEImage fromFileName(String fileName, int imageMaxResolution)
    {
        try
        {
            DEImage image = new DEImage();
            image.setAbsolutePath(fileName);

            int orientation = DEFileManager.doResolveBitmapOrientation(image.getAbsolutePath());
            Bitmap bitmapLoaded;

            bitmapLoaded = DEFileManager.doDecodeBitmap(image.getAbsolutePath(), imageMaxResolution, imageMaxResolution);

            bitmapLoaded = DEFileManager.doApplyOrientation(bitmapLoaded, orientation);
            if (imageMaxResolution > 0)
            {
                bitmapLoaded = DEFileManager.doResizeBitmap(bitmapLoaded, imageMaxResolution);
            }

            File absoluteFile = new File(fileName);
            absoluteFile.delete();

            image.setBitmapImage(bitmapLoaded);

            return image;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public DEImage()
    {
        this.uri = null;
    }

    public DEImage(Bitmap bitmapImage)
    {
        this.bitmapImage = bitmapImage;
        this.uri = null;
    }

    public DEImage(Uri uri)
    {
        this.uri = uri;
    }

    /**
     * If the bytes cannot be decoded, decodeByteArray yields null and hasBitmap is false; a null
     * array throws on bitmap.length.
     */
    public DEImage(byte[] bitmap)
    {
        this(BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length));
    }

    /**
     * Decodes a string of the form setImage expects; an empty string leaves no bitmap.
     */
    public DEImage(String stringImage)
    {
        setImage(stringImage);
    }

    public final String getMimeType()
    {
        return mimeType;
    }

    public final void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public final Bitmap getBitmapImage()
    {
        return bitmapImage;
    }

    /**
     * Only drops the reference; unlike recycle, it does not free the pixels or change
     * serviceStatus.
     */
    public final void clearImage()
    {
        bitmapImage = null;
    }

    /**
     * The bitmap is recycled and the field nulled only when it is not already recycled.
     * serviceStatus is reset in every case.
     */
    private void recycleNoGC()
    {
        if (bitmapImage != null)
        {
            if (!bitmapImage.isRecycled())
            {
                bitmapImage.recycle();
                bitmapImage = null;
            }
        }
        this.serviceStatus = DEServiceStatus.UNKNOWN;
    }

    public final void recycle()
    {
        recycleNoGC();
        System.gc();
    }

    /**
     * Status is reset only for null; setting a real bitmap leaves serviceStatus unchanged.
     */
    public final void setBitmapImage(Bitmap bitmapImage)
    {
        this.bitmapImage = bitmapImage;
        if (bitmapImage == null)
        {
            this.serviceStatus = DEServiceStatus.UNKNOWN;
            System.gc();
        }
    }

    @Override
    public final String toString()
    {
        // Builds text from the JPEG bytes of toByteArray using the platform default charset.
        return new String(this.toByteArray());
    }

    public byte[] toByteArray()
    {
        if (bitmapImage != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 90. DEVideo overrides this method to return the raw file instead,
            // and reaches this encoder through super.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return stream.toByteArray();
        }
        else
        {
            return null;
        }
    }

    public final Drawable toDrawable(Context context)
    {
        return new BitmapDrawable(context.getResources(), bitmapImage);
    }

    /**
     * An empty string clears the image. Otherwise each char becomes one byte through ISO-8859-1
     * and the bytes are decoded. A null argument, or any other failure, is logged and clears the
     * image.
     */
    public final void setImage(String bitmapImage)
    {
        try
        {
            if (bitmapImage.isEmpty())
            {
                clearImage();
            }
            else
            {
                byte[] temp = bitmapImage.getBytes(ISO_IMAGE);
                setBitmapImage(BitmapFactory.decodeByteArray(temp, 0, temp.length));
            }
        }
        catch (Exception e)
        {
            DELogger.log(this.CLASS_NAME, "setImage", e);
            clearImage();
        }
    }

    public final String getAbsolutePath()
    {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath)
    {
        this.absolutePath = absolutePath;
    }

    /**
     * Scales up only, never down. Example: a 400x300 image for a 1080x1920 screen gives ratios 2.7
     * and 6.4; the larger, 6.4, yields 2560x1920. A factor of 1 or less returns the same instance.
     * The method requires a non-null bitmap.
     */
    public Bitmap getEnhancedBitmapImage(int screenWidth, int screenHeight)
    {
        float enlargementFactor = calculateEnhancedFactor(screenWidth, screenHeight);
        if (enlargementFactor > 1.0f)
        {
            int newWidth = (int) (bitmapImage.getWidth() * enlargementFactor);
            int newHeight = (int) (bitmapImage.getHeight() * enlargementFactor);

            return Bitmap.createScaledBitmap(bitmapImage, newWidth, newHeight, true);
        }
        return bitmapImage;
    }

    private float calculateEnhancedFactor(int screenWidth, int screenHeight)
    {
        int imageWidth = bitmapImage.getWidth();
        int imageHeight = bitmapImage.getHeight();

        float widthRatio = (float) screenWidth / imageWidth;
        float heightRatio = (float) screenHeight / imageHeight;

        // Using the larger ratio makes the image cover the screen on both axes, so one side may
        // run past the screen.
        return (widthRatio > heightRatio) ? widthRatio : heightRatio;
    }

    /**
     * Keeps the aspect ratio while fitting the longer side to maxSize. Example: 3000x2000 with
     * maxSize 800 gives 800x(int)(800*0.667)=533. A square image takes the else branch and becomes
     * maxSize on both sides. An image that already fits is returned as the same instance; with no
     * bitmap the result is null.
     */
    public Bitmap getThumbnailBitmapImage(int maxSize)
    {
        if (bitmapImage != null)
        {
            int width = bitmapImage.getWidth();
            int height = bitmapImage.getHeight();

            // Verifica se a imagem já está menor que o tamanho máximo
            if (width <= maxSize && height <= maxSize)
            {
                return bitmapImage;
            }

            // Calcula as novas dimensões mantendo a proporção
            int newWidth;
            int newHeight;

            if (width > height)
            {
                newWidth = maxSize;
                newHeight = (int) (maxSize * ((float) height / width));
            }
            else
            {
                newHeight = maxSize;
                newWidth = (int) (maxSize * ((float) width / height));
            }

            return Bitmap.createScaledBitmap(bitmapImage, newWidth, newHeight, true);
        }

        return null;
    }

    public Bitmap getRoundedShapeBitmapImage()
    {
        if (bitmapImage != null)
        {
            int widthLight = bitmapImage.getWidth();
            int heightLight = bitmapImage.getHeight();

            // Both branches give a square output whose side is the shorter source side, e.g.
            // 600x400 gives 400x400.
            if (widthLight > heightLight)
            {
               widthLight = heightLight;
               heightLight = bitmapImage.getHeight();
            }
            else
            {
                heightLight = widthLight;
                widthLight = bitmapImage.getWidth();
            }

            Bitmap output = Bitmap.createBitmap(widthLight, heightLight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Path path = new Path();
            // The circle has radius side/2 and is centred on the pixel grid, e.g. 199.5 for a 400
            // side. The ARGB_8888 output starts transparent, so everything outside the clip stays
            // transparent.
            float centerX = (widthLight - 1) / 2f;
            float centerY = (heightLight - 1) / 2f;

            path.addCircle(centerX,
                    centerY,
                    Math.min(widthLight, heightLight) / 2f,
                    Path.Direction.CCW);

            canvas.clipPath(path);
            Bitmap sourceBitmap = bitmapImage;
            Rect rect;

            int left = 0;
            int top = 0;
            int right = sourceBitmap.getWidth();
            int bottom = sourceBitmap.getHeight();
            // Centre-crops the source to a square. For 600x400, left=(600-400)/2=100 and
            // right=500, so the rect 100,0,500,400 is drawn onto 0,0,400,400.
            if (right < bottom)
            {
                top = (bottom - right) / 2;
                bottom -= top;
            }
            else
            {
                left = (right - bottom) / 2;
                right -= left;
            }

            rect = new Rect(left, top, right, bottom);
            canvas.drawBitmap(sourceBitmap,
                    rect,
                    new Rect(0, 0, widthLight, heightLight),
                    null);

            return output;
        }
        else
        {
            return null;
        }
    }

    public final DEServiceResponse getServiceResponse()
    {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse)
    {
        this.serviceResponse = serviceResponse;
    }

    public static final Integer IMAGE_STATUS_OK = 1;
    public static final Integer IMAGE_STATUS_NONE = 2;
    public static final Integer IMAGE_STATUS_ERROR = 3;

    /**
     * Replaces the field with the result of doResizeBitmap; the previous bitmap is not recycled
     * here.
     */
    public final void doResizeImage(int imageScale)
    {
        if (bitmapImage != null)
        {
            bitmapImage = DEFileManager.doResizeBitmap(bitmapImage, imageScale);
        }
    }

    public File getThumbnailFile()
    {
        if (this.idMedia > 0)
        {
            try
            {
                // Example: prefix "p_" and id 42 give "p_42thumbnail". Errors are reported through
                // DEBug and null is returned.
                String fileName = this.prefix.concat(Integer.toString(this.idMedia).concat("thumbnail"));
                File fileImage = DEFileManager.doCreateFileImage(fileName);
                return fileImage;
            }
            catch (Exception exp)
            {
                new DEBug(this.getClass().getSimpleName(), "getThumbnailFile", exp).doReportBug();
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public String getFileName()
    {
        // Used for both the full-image file and the media-store name; DEVideo overrides it.
        return this.prefix.concat(Integer.toString(idMedia));
    }

    public File getBitmapImageFile()
    {
        if (this.idMedia > 0)
        {
            try
            {
                String fileName = getFileName();
                File fileImage = DEFileManager.doCreateFileImage(fileName);
                return fileImage;
            }
            catch (Exception exp)
            {
                new DEBug(this.getClass().getSimpleName(), "getBitmapImageFile", exp).doReportBug();
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public File getBitmapImageFileCache(Context context)
    {
        if (this.idMedia > 0)
        {
            try
            {
                // The name is built inline rather than through getFileName, so an override of
                // getFileName does not change the cache name.
                String fileName = this.prefix.concat(Integer.toString(this.idMedia));
                File fileImage = DEFileManager.doCreateFileImageCache(context, fileName);
                return fileImage;
            }
            catch (Exception exp)
            {
                new DEBug(this.getClass().getSimpleName(), "getBitmapImageFileCache", exp).doReportBug();
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Decodes within defaultSize on both sides, then resizes. Only on success does it replace the
     * bitmap, set COMPLETED and record the path; the previous bitmap is not recycled. A null file,
     * a missing file, a null decode or an exception all return false and leave the object
     * unchanged.
     */
    public boolean loadImageIfExists(File imageFile, int defaultSize)
    {
        if (imageFile != null)
        {
            if (imageFile.exists())
            {
                try
                {
                    Bitmap bitmapLoaded = DEFileManager.doDecodeBitmap(imageFile.getAbsolutePath(), defaultSize, defaultSize);

                    if (bitmapLoaded != null)
                    {
                        this.bitmapImage = DEFileManager.doResizeBitmap(bitmapLoaded, defaultSize);
                        this.serviceStatus = DEServiceStatus.COMPLETED;
                        this.absolutePath = imageFile.getAbsolutePath();
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
                catch (Exception exp)
                {
                    new DEBug(this.getClass().getSimpleName(), "loadImageIfExists", exp).doReportBug();
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public void saveImage()
    {
        try
        {
            File fileBitmap = getBitmapImageFile();

            if (fileBitmap != null)
            {
                if (hasBitmap())
                {
                    // The path is recorded before the write.
                    this.setAbsolutePath(fileBitmap.getAbsolutePath());
                    DEFileManager.doWriteImageFile(fileBitmap, this);
                    // On API levels above Q the file is copied into the MediaStore. Otherwise the
                    // media scanner is only notified of the path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                    {
                        putInUserFiles(Uri.fromFile(fileBitmap));
                    }
                    else
                    {
                        DEFileManager.notifyMediaFile(fileBitmap.getAbsolutePath(), this.getMimeType());
                    }
                    // Once the full image is saved, the thumbnail copy is removed, so loadFromSD
                    // finds the full file first.
                    deleteThumbnail();
                }
            }
        }
        catch (Exception exp)
        {
            new DEBug(this.getClass().getSimpleName(), "saveImage", exp).doReportBug();
        }
    }

    public void saveImageThumbnail()
    {
        try
        {
            File fileThumbnail = getThumbnailFile();
            if (fileThumbnail != null)
            {
                if (this.hasBitmap())
                {
                    // The thumbnail is written but not registered with the media store.
                    absolutePath = fileThumbnail.getAbsolutePath();
                    DEFileManager.doWriteImageFile(fileThumbnail, this);
                }
            }
        }
        catch (Exception exp)
        {
            new DEBug(this.getClass().getSimpleName(), "saveImageThumbnail", exp).doReportBug();
        }
    }

    public void saveImageCache(Context context)
    {
        try
        {
            File fileCache = getBitmapImageFileCache(context);
            if (fileCache != null)
            {
                if (this.hasBitmap())
                {
                    setAbsolutePath(fileCache.getAbsolutePath());
                    DEFileManager.doWriteImageFile(fileCache, this);
                }
            }
        }
        catch (Exception exp)
        {
            new DEBug(this.getClass().getSimpleName(), "saveImageCache", exp).doReportBug();
        }
    }

    public Boolean existsImageThumbnail()
    {
        File fileThumbnail = getThumbnailFile();
        if (fileThumbnail != null)
        {
            return fileThumbnail.exists();
        }
        else
        {
            return false;
        }
    }

    public Boolean existsImage()
    {
        File fileBitmap = getBitmapImageFile();
        if (fileBitmap != null)
        {
            return fileBitmap.exists();
        }
        else
        {
            return false;
        }
    }

    public Boolean existsImageCache(Context context)
    {

        File fileCache = getBitmapImageFileCache(context);
        if (fileCache != null)
        {
            return fileCache.exists();
        }
        else
        {
            return false;
        }
    }

    public void deleteThumbnail()
    {
        File fileThumbnail = getThumbnailFile();
        if (fileThumbnail != null && fileThumbnail.exists())
        {
            fileThumbnail.delete();
        }
    }

    public void deleteImage()
    {
        File fileBitmap = getBitmapImageFile();
        if (fileBitmap != null && fileBitmap.exists())
        {
            fileBitmap.delete();
        }
    }

    /**
     * Removes the thumbnail and the full image; the cache copy is left in place.
     */
    public void delete()
    {
        deleteThumbnail();
        deleteImage();
    }

    public void deleteCache(Context context)
    {
        File fileCache = getBitmapImageFileCache(context);
        if (fileCache != null && fileCache.exists())
        {
            fileCache.delete();
        }
    }

    public int getIdMedia()
    {
        return idMedia;
    }

    public void setIdMedia(int idMedia)
    {
        this.idMedia = idMedia;
    }

    /**
     * idMedia is assigned even when loading fails. A non-positive id returns false without
     * touching serviceStatus. A failed load of a valid id resets the status to UNKNOWN.
     */
    public boolean loadFromSD(int idMedia, int defaultSize)
    {
        this.idMedia = idMedia;
        if (this.idMedia > 0)
        {
            setIdMedia(idMedia);
            if (loadFromSD(defaultSize))
            {
                return true;
            }
            else
            {
                setServiceStatus(DEServiceStatus.UNKNOWN);
            }
        }
        return false;
    }

    public boolean thumbnailFromSD()
    {
        // Bounds the decode at 96 and tries the full file before the thumbnail file.
        return loadFromSD(96);
    }

    /**
     * With no bitmap, both references are null and nothing changes. Otherwise the freshly created
     * round bitmap replaces the field and the square one is recycled, so any caller still holding
     * the old reference holds a recycled bitmap.
     */
    public void convertToRounded()
    {
        Bitmap squaredImage = this.bitmapImage;
        Bitmap roundedImage = getRoundedShapeBitmapImage();
        if (roundedImage != squaredImage)
        {
            this.bitmapImage = roundedImage;
            squaredImage.recycle();
        }
    }

    public boolean roundedThumbnailFromSD()
    {
        if (thumbnailFromSD())
        {
            convertToRounded();
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean loadHighResFromSD()
    {
        // Reads only the full-image file, bounded at 2000, with no fallback to the thumbnail.
        return loadImageIfExists(getBitmapImageFile(), IMAGE_RESOLUTION_BIG);
    }

    public boolean loadFromSD(int defaultSize)
    {
        if (!loadImageIfExists(getBitmapImageFile(), defaultSize))
        {
            // Falls back to the thumbnail file only when the full image cannot be loaded.
            return loadImageIfExists(getThumbnailFile(), defaultSize);
        }
        else
        {
            return true;
        }
    }

    public boolean loadFromCache(Context context, int defaultSize)
    {
        return loadImageIfExists(getBitmapImageFileCache(context), defaultSize);
    }

    public void putInUserFiles(Uri fromFile)
    {
        // The MediaStore entry is named by getFileName, so it includes the prefix, or the "Video_"
        // form for DEVideo.
        DEFileManager.copyToMediaStore(getFileName(), this.getMimeType(), fromFile);
    }

    public void showInImageViewer(Activity context, String packageAuthority)
    {
        try
        {
            File fileImage = null;

            // With writing enabled and idMedia above zero, the file from getBitmapImageFile is
            // shown as is; this method writes nothing to it.
            if (DEFileManager.writeEnabled)
            {
                fileImage = getBitmapImageFile();
            }

            if (fileImage == null)
            {
                fileImage = new File(context.getCacheDir(), "tmp.jpg");
                if (fileImage.exists())
                {
                    fileImage.delete();
                }

                // The global flag is forced on for this write and restored in finally, so it is
                // back to its old value even if the write throws.
                boolean oldWrite = DEFileManager.writeEnabled;
                DEFileManager.writeEnabled = true;
                try
                {
                    DEFileManager.doWriteImageFile(fileImage, this);
                }
                finally
                {
                    DEFileManager.writeEnabled = oldWrite;
                }
            }

            // The authority must be one the app's FileProvider serves for this path. Otherwise the
            // call throws, and the outer catch only prints the stack trace.
            Uri imageUri = FileProvider.getUriForFile(context, packageAuthority, fileImage);

            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    putInUserFiles(imageUri);
                }
                else
                {
                    DEFileManager.notifyMediaFile(fileImage.getPath(), this.getMimeType());
                }
                // The external viewer gets read access to the content URI through the grant flag.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(imageUri, this.getMimeType());
                viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(viewIntent);
            }
            catch (Exception exp)
            {
                // If registering or starting the external viewer throws, the in-app DEImageViewer
                // opens the same URI instead.
                Intent viewerIntent = new Intent(context, DEImageViewer.class);
                viewerIntent.setDataAndType(imageUri, this.getMimeType());
                context.startActivity(viewerIntent);
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public final String getPrefix()
    {
        return this.prefix;
    }

    public final void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public DEServiceStatus getServiceStatus()
    {
        return serviceStatus;
    }

    public void setServiceStatus(DEServiceStatus serviceStatus)
    {
        this.serviceStatus = serviceStatus;
    }

    /**
     * A null check only; a recycled bitmap still left in the field counts as present.
     */
    public boolean hasBitmap()
    {
        return bitmapImage != null;
    }
}
