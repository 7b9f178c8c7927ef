/*
 * A DEImage whose file at absolutePath is the video, while bitmapImage holds a small frame
 * extracted from it. Setting the path re-extracts that frame. toByteArray returns the raw video
 * file, and getThumbnailBytes returns the frame as a tagged JPEG. The mime type is "video/mp4",
 * and full-file names take the form "Video_<id>.mp4", ignoring the prefix.
 */
package com.zalrato.common.file;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalrato.common.R;
import com.zalrato.common.views.DEVideoViewer;

import java.io.File;

public class DEVideo extends DEImage
{

    public DEVideo()
    {
        setMimeType("video/mp4");
    }

    /**
     * A null or empty path leaves the current bitmap untouched. createVideoThumbnail returns null
     * when no frame can be extracted, which leaves hasBitmap false.
     */
    public void makeThumbnail()
    {
        if (absolutePath != null && !absolutePath.equals(""))
        {
            bitmapImage = ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
    }

    /**
     * Every caller of the setter re-extracts the frame, including DEImage's saveImage and
     * saveImageCache. loadImageIfExists assigns the field directly and does not.
     */
    @Override
    public void setAbsolutePath(String absolutePath)
    {
        super.setAbsolutePath(absolutePath);
        makeThumbnail();
    }

    /**
     * Returns the video file's contents and ignores the bitmap. The result is null for an empty
     * path or when the read yields null.
     */
    @Override
    public byte[] toByteArray()
    {
        if (absolutePath != null && !absolutePath.isEmpty())
        {
            byte[] videoBytes = DEFileManager.getFileContents(absolutePath);
            if (videoBytes != null)
            {
                return videoBytes;
            }
        }
        return null;
    }

    /**
     * The 20-byte ASCII marker is followed by the JPEG from DEImage's encoder, so a reader can
     * strip bytes 0-19 and decode the rest.
     */
    public byte[] getThumbnailBytes()
    {
        if (getBitmapImage() != null)
        {
            // Cria o prefixo para identificar que é um thumbnail
            String thumbnailPrefix = "#DE_VIDEO_THUMBNAIL=";

            // Combina o prefixo com os bytes do thumbnail
            byte[] prefixBytes = thumbnailPrefix.getBytes();
            byte[] thumbnailBytes = super.toByteArray();

            byte[] combinedBytes = new byte[prefixBytes.length + thumbnailBytes.length];
            System.arraycopy(prefixBytes, 0, combinedBytes, 0, prefixBytes.length);
            System.arraycopy(thumbnailBytes, 0, combinedBytes, prefixBytes.length, thumbnailBytes.length);
            return combinedBytes;
        }
        return null;
    }

    private void showVideoFromUri(Activity context, Uri videoUri)
    {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);
        videoIntent.setDataAndType(videoUri, "video/*");
        videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(videoIntent);
    }

    /**
     * A stored Uri takes priority over the path and is also copied into the MediaStore. For a
     * path, API levels from Lollipop on use a FileProvider URI with an external player; older
     * levels open the in-app DEVideoViewer with the "filePath" extra. With neither a Uri nor a
     * path, nothing happens. Any failure shows the unexpected-error toast.
     */
    public void showInVideoViewer(Activity context, String packageAuthority)
    {
        try
        {
            Uri videoUri = this.getUri();
            if (videoUri != null)
            {
                showVideoFromUri(context, videoUri);
                putInUserFiles(videoUri);
            }
            else
            {
                if (absolutePath != null && !absolutePath.equals(""))
                {
                    Uri localUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        File videoFile = new File(absolutePath);
                        localUri = FileProvider.getUriForFile(context, packageAuthority, videoFile);
                        showVideoFromUri(context, localUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            putInUserFiles(localUri);
                        }
                        else
                        {
                            DEFileManager.notifyMediaFile(absolutePath, this.getMimeType());
                        }
                    }
                    else
                    {
                        Intent videoIntent = new Intent(context, DEVideoViewer.class);
                        videoIntent.putExtra("filePath", absolutePath);
                        context.startActivity(videoIntent);
                        DEFileManager.notifyMediaFile(absolutePath, this.getMimeType());
                    }
                }
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            Toast.makeText(context, R.string.msg_err_unexpected, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getFileName()
    {
        // Example: id 42 gives "Video_42.mp4". getBitmapImageFile and putInUserFiles use this
        // name, while the thumbnail and cache names still use prefix plus id.
        return "Video_" + getIdMedia() + ".mp4";
    }
}
