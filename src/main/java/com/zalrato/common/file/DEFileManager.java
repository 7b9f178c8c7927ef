/*
 * Static helpers for placing, writing, decoding and publishing app files on Android, plus an
 * encrypted store in private internal storage and an optional plain-text log. Most path-building
 * methods go through getViableFilePath, which picks a media directory when writeEnabled is true
 * and falls back to cache directories when it is false or on failure. Several methods read the
 * static context, so setContext must be called first, and that call also fixes the image name
 * prefix. Images come in through doDecodeImageUri (copy to a temp file, read EXIF orientation,
 * decode with subsampling, rotate) and go out through doWriteImageFile as JPEG. copyToMediaStore
 * publishes a file to the shared media collections.
 */
package com.zalrato.common.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.zalrato.common.cripto.DECriptonico;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.util.DEDateTime;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DEFileManager {

/********************************************************************************************************************

  VARIÁVEIS ESTÁTICAS

*********************************************************************************************************************/

  private static final String CLASS_NAME = DEFileManager.class.getSimpleName();
  /**
   * setContext changes this to include the value from DEUserPreferences.getSchoolHash. Names built
   * before and after that call therefore differ, and isFileImageCreated matches only files made
   * under the current prefix.
   */
  private static String FILENAME_PREFIX_IMAGE = "IMG_";
  public static final String FILE_EXTENSION_IMAGE = ".jpg";
  public static final String PATH_APPLICATION = "zalraTo";
  /**
   * Application context shared by every method that reads it, and null until setContext runs.
   */
  private static Context context = null;
  /**
   * When false, getViableFilePath and getNewTempFilePath return cache locations only,
   * doWriteImageFile writes no bytes, and resetLog and appendLog do nothing.
   */
  public static boolean writeEnabled = true;
  /**
   * This and writeEnabled must both be true for resetLog and appendLog to touch log_de.txt.
   */
  public static boolean logFileEnabled = false;

  public static final String FILE_TYPE_IMAGE = "image/jpeg";
  public static final String FILE_TYPE_AUDIO = "audio/x-m4a";
  public static final String FILE_TYPE_VIDEO = "video/mp4";
  public static final String FILE_TYPE_PDF = "application/pdf";
  public static final String FILE_TYPE_TEXT_PLAIN = "text/plain";

/********************************************************************************************************************

  MÉTODOS E FUNÇÕES ESTÁTICAS

*********************************************************************************************************************/

  /**
   * Método que cria e retorna o nome dos arquivos de imagem do aplicativo.
   * @return
   * @throws Exception
   */
  public static String getNewFileName() throws Exception {
    // Resolution is one second. Two calls within the same second return the same mark, and
    // doCreateFileImage() then returns the same path.
    java.text.DateFormat dateFormat =  new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault());
    String fileMark = dateFormat.format(java.util.Calendar.getInstance().getTime());
    return fileMark;
  }


  /**
   * Método que verifica se o arquivo já existe no sistema.
   * @param fileMark
   * @return boolean
   * @throws Exception
   */
  public static Boolean isFileImageCreated( String fileMark) throws Exception {
    boolean result = false;
    // Uses the static context, so setContext must have run. The name checked is the prefix, the
    // mark and .jpg, matching what doCreateFileImage builds.
    File dir = getViableFilePath(context, Environment.DIRECTORY_PICTURES);
    if (!dir.exists()){
      return result;
    }
    File file = new File(dir.getPath() + File.separator + FILENAME_PREFIX_IMAGE + fileMark + FILE_EXTENSION_IMAGE);
    result = file.exists();
    return result;
  }


  /**
   * Método que cria o arquivo no sistema.
   * @return File
   * @throws Exception
   */
  public static File doCreateFileImage() throws Exception {
    return doCreateFileImage( getNewFileName() );
  }

  public static String getNewTempFilePath( Context context, String filename ) {
    String result = null;
    if (writeEnabled) {
      try {
        // The directory comes from the static context. The context parameter is used only for the
        // external cache fallback, taken when writeEnabled is false or when building the directory
        // throws.
        File dir = getViableFilePath(DEFileManager.context, Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        String fileName = dir.getPath() + File.separator + filename;
        result = fileName;
      } catch (Exception ex) {
        String fileName = context.getExternalCacheDir().getPath() + File.separator + filename;
        result = fileName;
      }
    }
    else {
      String fileName = context.getExternalCacheDir().getPath() + File.separator + filename;
      result = fileName;
    }
    return result;
  }

  public static void notifyMediaFile( String filePath, String mimeType ) {
    if ((filePath != null) && (!filePath.isEmpty())) {
      // Asks the media scanner to index the path with the given MIME type. The completion callback
      // is empty, so the call returns before scanning finishes.
      MediaScannerConnection.scanFile(context,
        new String[]{filePath},
        new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
          public void onScanCompleted(String path, Uri uri) { }
        });
    }
  }

  public static boolean isFileInMediaStore(String fileName, String mimeType) {
    boolean result = false;
    try {
      String[] projection = {
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.DISPLAY_NAME
      };

      // For example, fileName "report" with "application/pdf" gives the arguments "report",
      // "report.pdf" and "application/pdf".
      String selection =
        String.format("(%s=? OR %s=?) AND %s=?", MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE);
      // Only an entry named fileName, or fileName with the extension that the media store adds
      // for the type, counts as present.
      String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      String[] selectionArgs = { fileName, extension == null ? fileName : fileName + "." + extension, mimeType };

      Uri mediaContent = null;
      // The collection is chosen by substring of the MIME type, in the same order copyToMediaStore
      // uses for inserts, so a file is looked for where it would have been put.
      if (mimeType.contains("image")) {
        mediaContent = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      } else if (mimeType.contains("video")) {
        mediaContent = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      } else if (mimeType.contains("audio")) {
        mediaContent = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Types that are not image, video or audio are looked up in Downloads, where they are inserted.
        mediaContent = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
      } else {
        // Before Q there is no Downloads collection to query, so other types are looked up in the
        // video collection.
        mediaContent = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
      }

      ContentResolver contentResolver = DEFileManager.context.getContentResolver();
      Cursor cursor = contentResolver.query(mediaContent, projection, selection, selectionArgs, null);
      // Any matching row counts as present. A failed query or any exception leaves the result
      // false.
      if (cursor != null) {
        if (cursor.moveToFirst()){
          result = true;
        }
        cursor.close();
      }
    } catch (Exception ex) {
    }
    return result;
  }

  public static void copyToMediaStore( String fileName, String mimeType, Uri file ) {
    // Only from Q onward is the file copied into a new media store entry. Earlier versions just
    // have the scanner index the given URI string.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // A name already present for that type skips the copy, so repeated calls do not add
      // duplicate entries.
      if (!isFileInMediaStore( fileName , mimeType )) {
        try {
          ContentResolver contentResolver = DEFileManager.context.getContentResolver();
          ContentValues contentValues = new ContentValues();
          contentValues.put( MediaStore.MediaColumns.TITLE, fileName);
          contentValues.put( MediaStore.MediaColumns.DISPLAY_NAME, fileName);
          contentValues.put( MediaStore.MediaColumns.MIME_TYPE, mimeType);
          contentValues.put( MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
  
          Uri mediaContent = null;
          if (mimeType.contains("image")) {
            // insert returns the content URI of a new empty entry, and the bytes are then streamed
            // into it.
            mediaContent = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
          } else if (mimeType.contains("video")) {
            mediaContent = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
          } else if (mimeType.contains("audio")) {
            mediaContent = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
          } else {
            // Types that are not image, video or audio go into Downloads here, as in the lookup
            // above.
            mediaContent = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
          }
  
          try (OutputStream outputStream = contentResolver.openOutputStream(mediaContent);
               InputStream inputStream = contentResolver.openInputStream(file)) {
  
            // Copies in 32 KB chunks until read returns -1. Both streams close when the block
            // ends, even on failure.
            byte[] buffer = new byte[1024 * 32];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1){
              outputStream.write(buffer, 0, len);
            }
          }
  
          notifyMediaFile( mediaContent.toString(), mimeType );
        }
        catch ( Exception ex ) {
          // Failures in insert, open or copy are printed and not rethrown, so the method returns
          // normally either way.
          ex.printStackTrace();
        }
      }
    }
    else {
      notifyMediaFile( file.toString(), mimeType );
    }
  }

    /*
    ********************************************************************************************************************
    * Métodos
    ********************************************************************************************************************
    */

  public static File getViableFilePath(Context context, String directoryType) {
    // Example with writeEnabled true on Q and later: Pictures resolves to the app's external files
    // directory for that type. If that is missing and mkdirs fails, the external cache is used,
    // and the internal cache if that is null. Callers get a directory, but not always the one they
    // asked for.
    File defaultDir = null;
    File dir = null;
    if (writeEnabled) {
      try {
        // On Q and later this is the app-specific external directory. Earlier versions use a
        // zalraTo subfolder of the public directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // getExternalFilesDir can return null when shared storage is unavailable. The exists()
          // call then throws, and the catch falls back to the caches.
          defaultDir = context.getExternalFilesDir(directoryType);
        }
        else {
          File publicDir = Environment.getExternalStoragePublicDirectory(directoryType);
          defaultDir = new File(publicDir, PATH_APPLICATION);
        }

        if (!defaultDir.exists()) {
          if (defaultDir.mkdirs()) {
            dir = defaultDir;
          }
        }
        else {
          dir = defaultDir;
        }

        if (dir == null) {
          dir = context.getExternalCacheDir();
          if (dir == null) {
            dir = context.getCacheDir();
          }
        }
      }
      catch (Exception ex) {
        dir = context.getExternalCacheDir();
        if (dir == null) {
          dir = context.getCacheDir();
        }
      }
    }
    else {
      dir = context.getExternalCacheDir();
      if (dir == null) {
        dir = context.getCacheDir();
      }
    }
    return dir;
  }

  /**
   * Método que monta o arquivo de download no diretório adequado ao tipo de mídia.
   * @param context
   * @param filename
   * @param mimeType
   * @return File
   */
  public static File doCreateDownloadFile(Context context, String filename, String mimeType) {
    File file = null;
    File dir = null;

    // Video goes to Movies, audio to Alarms and anything else to Downloads. Only the File object
    // is built, and the file itself is not created.
    if (mimeType.contains("video")) {
      dir = getViableFilePath(context, Environment.DIRECTORY_MOVIES);
    }
    else if (mimeType.contains("audio")) {
      dir = getViableFilePath(context, Environment.DIRECTORY_ALARMS);
    }
    else {
      dir = getViableFilePath(context, Environment.DIRECTORY_DOWNLOADS);
    }
    file = new File(dir.getPath() + File.separator + filename);

    return file;
  }

  public static File doCreateFileImage(String filename) throws Exception {
    // Cria o arquivo no sistema
    File file = null;
    // Relies on the static context. Only the File is returned, and the image file is created when
    // something writes to it, such as doWriteImageFile.
    File dir = getViableFilePath(context, Environment.DIRECTORY_PICTURES);
    if ( !dir.exists() ) {
      dir.mkdirs();
    }
    file = new File( dir.getPath() + File.separator + FILENAME_PREFIX_IMAGE + filename + FILE_EXTENSION_IMAGE );
    return file;
  }


  /**
   * Método que cria o arquivo original da imagem no cache.
   * @param context
   * @param filename
   * @return File
   * @throws Exception
   */
  static File doCreateFileImageCache(Context context, String filename) throws Exception {
    // Recupera o path de cache da aplicação

    File file = null;
    // Uses the internal cache directory regardless of writeEnabled, with the same prefix and
    // extension as public image names.
    File rootFile = context.getCacheDir();
    file = new File( rootFile.getPath() + File.separator + FILENAME_PREFIX_IMAGE + filename + FILE_EXTENSION_IMAGE );
    return file;
  }

  /**
   * Efetua a gravação de um arquivo completo no file system
   * @param fos
   * @param deImage
   * @throws Exception
   */
  public static void doWriteImageFile(OutputStream fos, DEImage deImage) throws Exception {
    if (writeEnabled) {
      Bitmap bitmapImage = deImage.getBitmapImage();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Encodes JPEG at quality 85. The whole image is encoded in memory before a single write.
      bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, bytes);


      fos.write(bytes.toByteArray());
      fos.flush();
      // Closes the caller's stream, so the caller must not use it afterwards.
      fos.close();
    }
  }

  public static void doWriteImageFile(File file, DEImage deImage) throws Exception {
    FileOutputStream fos = new java.io.FileOutputStream(file);
    try {
      // Opening the stream already creates or empties the file, even when writeEnabled is false.
      // The finally close covers the early return and any throw before the inner close, and
      // closing a FileOutputStream twice has no further effect.
      doWriteImageFile(fos, deImage);
    } finally {
      fos.close();
    }
  }

  public static void resetLog(Context context) {
    if ((writeEnabled) && (logFileEnabled)) {
      // Only an existing log is reset: it is deleted, recreated empty, then scanned so media views
      // drop the old contents. The path comes from the static context, while the scan uses the
      // context argument.
      File dir = getViableFilePath(DEFileManager.context, Environment.DIRECTORY_DOWNLOADS);
      if (!dir.exists()) {
        return;
      }

      File file = new File(dir.getPath() + File.separator + "log_de.txt");
      if (file.exists()) {
        try {

          file.delete();
          file.createNewFile();

          //Trigger a insertion on MediaStore to force store update
          MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) { }
          });
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  public static void appendLog(String text) {
    if ((writeEnabled) && (logFileEnabled)) {
      File dir = getViableFilePath(context, Environment.DIRECTORY_DOWNLOADS);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      // Uses the same name as resetLog. Each call opens the file in append mode and adds one line
      // prefixed with the value from DEDateTime.getDEDateTime().
      File file = new File(dir.getPath() + File.separator + "log_de.txt");

      if (!file.exists()) {
        try {
          file.createNewFile();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
        DEDateTime dte = new DEDateTime();
        buf.append(dte.getDEDateTime() + ": " + text);
        buf.newLine();

      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Método que retorna a orientação da imagem de determinado arquivo.
   * @param imagePath String
   * @return int
   */
  public static int doResolveBitmapOrientation(String imagePath) {
    int result = 0;
    try {
      ExifInterface exif = null;
      exif = new ExifInterface(imagePath);
      // Gives ORIENTATION_NORMAL when the tag is absent and 0 when reading fails, and
      // doApplyOrientation leaves both unrotated.
      result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

    } catch (Exception ex) {
      DELogger.log( CLASS_NAME, "doResolveBitmapOrientation", ex);
    }

    return result;
  }


  /**
   * Método que reorienta um bitmap
   * @param lBitmapReceived
   * @param orientation
   * @return
   * @throws Exception
   */
  public static Bitmap doApplyOrientation(Bitmap lBitmapReceived, int orientation) throws Exception {
    int degree = 0;
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        degree = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        degree = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        degree = 270;
        break;
      // Flipped and transposed orientations also fall here, so mirrored images are returned as
      // they are.
      default:
        return lBitmapReceived;
    }

    Matrix matrix = new Matrix();
    matrix.postRotate(degree);
    Bitmap newBitmap = Bitmap.createBitmap(lBitmapReceived, 0, 0, lBitmapReceived.getWidth(),lBitmapReceived.getHeight(), matrix, true);

    // createBitmap may return the source itself. Only a distinct new bitmap causes the source to
    // be recycled, so callers must drop their reference to the argument and use the return value.
    if (newBitmap != lBitmapReceived) {
      lBitmapReceived.recycle();
    }
    return newBitmap;
  }


  /**
   * Método que define o tamanho aproximado que um bitmap deve ter de acordo com um tamanho especificado.
   * @param options
   * @param requestWidth
   * @param requestHeight
   * @return int
   * @throws Exception
   */
  private static int doCalculateSize( BitmapFactory.Options options, int requestWidth, int requestHeight) throws Exception {
    // Raw original height / width
    final int originalHeight = options.outHeight;
    final int originalWidth = options.outWidth;
    int inSampleSize = 1;

    // Example: an 8000x6000 bitmap with request 2000x2000 gives halves of 4000 and 3000. The loop
    // doubles to 2, then stops because 1500 is not above 2000, so the image decodes at 4000x3000.
    // A 4000x3000 bitmap yields 1.
    if (originalHeight > requestHeight || originalWidth > requestWidth) {
      final int halfHeight = originalHeight / 2;
      final int halfWidth = originalWidth / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while (((halfHeight / inSampleSize) > requestHeight) && ((halfWidth / inSampleSize) > requestWidth)) {
        inSampleSize *= 2;
      }

    }
    return inSampleSize;
  }


  /**
   * Método que carrega o bitmap de um arquivo.
   * @param fileName
   * @return
   * @throws Exception
   */
  public static Bitmap doDecodeBitmap(String fileName) throws Exception {
    // 2000 bounds the subsampling request, not the final size. The decoded image can still exceed
    // 2000 on a side, as in the 8000x6000 example.
    final int MAX_SIZE = 2000;
    return doDecodeBitmap( fileName, MAX_SIZE, MAX_SIZE );
  }

  public static Bitmap doResizeBitmap( Bitmap lBitmap, int MAX_SIZE) {
    int width = lBitmap.getWidth();
    int height = lBitmap.getHeight();

    Bitmap newBitmap = null;

    // Scales the longer side down to MAX_SIZE and keeps the aspect ratio using integer division.
    // Square images take the height branch. For example, 3000x2000 with MAX_SIZE 1000 gives
    // 1000x666. Images already within MAX_SIZE come back unchanged and are not recycled.
    if( width>height) {
      if(MAX_SIZE < width) {
        int newHeight = (height * MAX_SIZE)/ width;
        newBitmap = Bitmap.createScaledBitmap(lBitmap, MAX_SIZE, newHeight, true);
      }
    } else {
      if(MAX_SIZE < height) {
        int newWidth = (width * MAX_SIZE)/ height;
        newBitmap = Bitmap.createScaledBitmap(lBitmap, newWidth, MAX_SIZE, true);      }
    }

    if (newBitmap == null) {
      return lBitmap;
    }

    // As in doApplyOrientation, the source is recycled whenever a new bitmap was made, so the
    // caller must use only the returned one.
    if (newBitmap != lBitmap) {
      lBitmap.recycle();
    }

    return newBitmap;
  }


  /**
   * Método que carrega o bitmap de um arquivo.
   * @param fileName
   * @param requestWidth
   * @param requestHeight
   * @return
   * @throws Exception
   */
  public static Bitmap doDecodeBitmap( String fileName, int requestWidth, int requestHeight ) throws Exception {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first pass only fills outWidth and outHeight, so the sample size is computed without
    // allocating pixels. The second pass decodes for real and returns null if the file cannot be
    // decoded.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(fileName, options);
    options.inSampleSize = doCalculateSize(options, requestWidth, requestHeight);

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;

    return BitmapFactory.decodeFile(fileName, options);
  }

  /**
   *  Método que salva o input stream em um arquivo temporário no cache.
   *  @param
   *  context - Referencia do contexto
   *  @returns
   *  Um objeto file representando o arquivo temporario.
   */
  public static File copyInputStreamToTempFile(final InputStream in, final Context context) throws IOException {
    // Every call writes to the same tmp.jpg in the cache, replacing its previous contents. The
    // input stream passed in is closed by this method.
    File f = new File(context.getCacheDir(), "tmp.jpg");

    // Open an output stream to the temporary file
    try (InputStream input = in; OutputStream out = new FileOutputStream(f)) {
      final byte[] buf = new byte[8192];
      int len;
      while ((len = input.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    }

    return f;
  }

  public static void UriDataToFile(Uri uri, File targetFile, Context context) throws IOException {
    // Creates or truncates targetFile before opening the URI, then copies in 8 KB chunks. Both
    // streams close when done.
    try (OutputStream out = new FileOutputStream(targetFile);
         InputStream in = context.getContentResolver().openInputStream(uri)) {
      final byte[] buf = new byte[8192];
      int len;

      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    }
  }

  /**
   *  Método que carrega o bitmap de um gerenciador de conteudo, passando por um arquivo temporário.
   *  @returns
   *  Um objeto bitmap.
   */
  public static Bitmap doDecodeImageUri(Uri imageUri, Activity activity, int maxSize) throws Exception {

    File tmpFile = copyInputStreamToTempFile(activity.getContentResolver().openInputStream(imageUri), activity);

    // doResolveBitmapOrientation e doDecodeBitmap recebem um caminho de arquivo,
    // por isso o conteúdo é copiado antes para um arquivo temporário.
    int orientation = DEFileManager.doResolveBitmapOrientation(tmpFile.getAbsolutePath());

    Bitmap bitMap = DEFileManager.doDecodeBitmap(tmpFile.getAbsolutePath(),  maxSize, maxSize);

    // Orientation was read from the temp file before decoding. The rotated bitmap replaces the
    // decoded one, which doApplyOrientation may have recycled.
    bitMap = DEFileManager.doApplyOrientation(bitMap, orientation);

    // Delete the temporary file
    tmpFile.delete();

    // The temp file is deleted only on success. If any step throws, tmp.jpg stays until the next
    // call overwrites it.
    return bitMap;

  }

    /*
    ********************************************************************************************************************
    * Métodos de arquivos INTERNOS
    ********************************************************************************************************************
    */

  public static Boolean internalFileExists( Context context, String fileName ) throws Exception {
    Boolean result = false;
    // fileList gives the names in the app's private files directory. The comparison is exact, and
    // the result is true only if a file with that name exists there.
    String[] fileNames = context.fileList();
    for (String lFileName : fileNames){
      if (lFileName.equals(fileName)){
        result = true;
        break;
      }
    }
    return result;
  }

  public static String getInternalFileContentsDecrypted( Context context, String fileName ) throws Exception {
    // Reads the whole file into memory in 32 KB chunks and closes the stream in finally. The bytes
    // then go to DECriptonico.decryptByteArray, and the result is decoded as UTF-8. Throws if the
    // file is missing, as openFileInput does.
    FileInputStream fis = context.openFileInput(fileName);
    int size = 1024 * 32;
    byte[] buffer = new byte[size];

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      while ( true ) {
        int read = fis.read( buffer, 0, size );
        if (read != -1) {
          baos.write( buffer, 0, read );
        }
        else {
          break;
        }
      }
    } finally {
      fis.close();
    }

    byte[] resultContent = baos.toByteArray();
    byte[] decrypted = DECriptonico.decryptByteArray( resultContent );
    String result =  new String( decrypted, "UTF-8");

    return result;
  }

  public static byte[] getFileContents( String fileName ){
    // Any failure, such as a missing file or a read error, is printed and null is returned, so
    // callers must check for null.
    try {
      File finalFile = new File(fileName);
      FileInputStream fis = new FileInputStream(finalFile);
      try {
        int size = 1024 * 32;
        byte[] buffer = new byte[size];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
          int read = fis.read(buffer, 0, size);
          if (read != -1) {
            baos.write(buffer, 0, read);
          } else {
            break;
          }
        }
        return baos.toByteArray();
      } finally {
        fis.close();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public static void setInternalFileContentsEncrypted( Context context, String fileName, String contents ) throws Exception {
    // MODE_PRIVATE replaces any existing file with the same name. getBytes uses the default
    // charset, which is UTF-8 on Android, matching the decoding in
    // getInternalFileContentsDecrypted.
    try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
      byte[] resultContent = contents.getBytes();
      byte[] encrypted = DECriptonico.encryptByteArray( resultContent );
      fos.write( encrypted );
    }
  }

    /*
    ********************************************************************************************************************
    * Método que configura o prefixo do nome do arquivo de imagem.
    ********************************************************************************************************************
    */
  public static void setContext( Context appContext ) {
    // Call once before the methods that use the static context. Image names created afterwards
    // start with IMG_, the value from DEUserPreferences.getSchoolHash, and an underscore.
    FILENAME_PREFIX_IMAGE = "IMG_" + DEUserPreferences.getSchoolHash(appContext) + "_";
    DEFileManager.context = appContext;
  }

}
