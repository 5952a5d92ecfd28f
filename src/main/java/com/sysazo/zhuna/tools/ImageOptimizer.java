/*
 * Shrinks an image file toward a byte budget by decoding it at a reduced sample size and
 * re-encoding it, either to a destination file or to a byte array. A constructor fixes the source
 * file, from a content or file Uri, a File or a path. compress(String, long) writes the result and
 * records its path and Uri for getDestPath and getDestUri, which stay null until a compress
 * succeeds. Both compress methods share one BitmapFactory.Options and set its sample size before
 * each decode.
 */
package com.sysazo.zhuna.tools;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageOptimizer {

	/**
	 * Reused across calls; only inSampleSize is set, and each compress overwrites it before
	 * decoding.
	 */
	private final BitmapFactory.Options opts = new BitmapFactory.Options();
    
    private String destPath;

    private Uri destUri;
 
    /**
     * Set only by the Uri constructor, so a file already within budget can report its original
     * Uri.
     */
    private Uri srcUri;
    
    private File imageFile;

    public static final String tag = "ImageOptimizer";
    
	/**
	 * context must be an Activity, because getAbsoluteImagePath casts it.
	 */
	public ImageOptimizer(Context context, Uri uri) {
		imageFile = new File(getAbsoluteImagePath(context, uri));
		srcUri=uri;
	}
	
    public ImageOptimizer(File imageFile){
        this.imageFile = imageFile;
    }

    public ImageOptimizer(String path){
        this.imageFile = new File(path);
    }
    
    public String getDestPath(){
        return destPath;
    }

    private void setDestPath(String destPath){
        this.destPath = destPath;
        this.setDestUri(Uri.fromFile(new File(destPath)));
    }

    public Uri getDestUri() {
        return destUri;
    }

    private void setDestUri(Uri destUri) {
        this.destUri = destUri;
    }

    public boolean compress(String destPath, long quality){

        // quality is a maximum size in bytes, from Quality.KB_100 to Quality.MB_1 inclusive;
        // anything else throws.
        if(quality < Quality.KB_100 || quality > Quality.MB_1){

            throw new RuntimeException("The quality must be between " +
                    Quality.KB_100/1024 + "~" + Quality.MB_1/1024 + "KB !!!");
        }

        if(!imageFile.exists()){
            throw new RuntimeException("The source file is not exists !!!");
        }

        OutputStream os = null;
        long fileSize = imageFile.length();

        // Already small enough: no file is written, and the source path (and the source Uri when
        // known) becomes the destination.
        if(fileSize <= quality){
        	setDestPath(imageFile.getAbsolutePath());
    		if(srcUri != null) setDestUri(srcUri);
            return true;
        } else {

            // 图片缩小的倍数，取偶数
            int mulriple = (int) (fileSize % quality > 0 ? fileSize / quality + 1 : fileSize / quality);

            if(mulriple % 2 == 0){
            	opts.inSampleSize = mulriple;
            }else{
            	opts.inSampleSize = mulriple + 1;
            }

            try{

            	Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),opts);

                // decodeFile returns null for data it cannot decode, which becomes an exception
                // rather than a false return.
                if(bitmap == null){
                    throw new RuntimeException("The source file is not image !!!");
                }

                os = new FileOutputStream(destPath);

                // Format follows the destination extension; 100 is the encoder setting, so the
                // size reduction comes only from sampling.
                bitmap.compress(this.getFormat(destPath), 100, os);

                this.setDestPath(destPath);

                return true;

            }catch(OutOfMemoryError e){
                // Running out of memory while decoding or encoding, or a destination that cannot
                // be opened, returns false and leaves the destination fields as they were.
                return false;
            }catch(FileNotFoundException e){
                return false;
            }finally{
                if(os != null){
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 压缩图片，返回压缩后的字节数组
     * @param quality
     * @return
     */
    public byte[] compress(long quality){

    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(quality < Quality.KB_100 || quality > Quality.MB_1){

            throw new RuntimeException("The quality must be between " +
                    Quality.KB_100/1024 + "~" + Quality.MB_1/1024 + "KB !!!");
        }

        if(!imageFile.exists()){
            throw new RuntimeException("The source file is not exists !!!");
        }

        long fileSize = imageFile.length();

        // Returns null both when the file is already within quality and when decoding runs out of
        // memory, so the result alone does not tell these apart.
        if(fileSize > quality){

            // 图片缩小的倍数，取偶数
            int mulriple = (int) (fileSize % quality > 0 ? fileSize / quality + 1 : fileSize / quality);

            if(mulriple % 2 == 0){
            	opts.inSampleSize = mulriple;
            }else{
            	opts.inSampleSize = mulriple + 1;
            }

            try{

            	Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(),opts);

                if(bitmap == null){
                    throw new RuntimeException("The source file is not image !!!");
                }

                // Format follows the source path here, since there is no destination name.
                bitmap.compress(this.getFormat(imageFile.getPath()), 100, baos);

                return baos.toByteArray();

            }catch(OutOfMemoryError e){
            }
        }
        return null;
    }

    private Bitmap.CompressFormat getFormat(String path){
        // Case-insensitive; only names ending in .png become PNG, and everything else, including
        // no extension, is written as JPEG.
        if(path.toUpperCase().endsWith(".PNG")){
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }
	
    /**
     * Size ceilings in bytes for compress; KB_100 and MB_1 are the lowest and highest accepted.
     */
    public static final class Quality{
        public static final long KB_100 = 1024 * 100;
        public static final long KB_200 = 1024 * 200;
        public static final long KB_300 = 1024 * 300;
        public static final long KB_400 = 1024 * 400;
        public static final long KB_500 = 1024 * 500;
        public static final long KB_600 = 1024 * 600;
        public static final long KB_800 = 1024 * 800;
        public static final long MB_1 = 1024 * 1024;
    }
    
    public String getAbsoluteImagePath(Context context, Uri uri) {
        
    	 String imagePath = "";
         
         Activity act=(Activity)context;
        
        // Any Uri not starting with "file" (ignoring case) is resolved through the MediaStore DATA
        // column of the first row the content resolver returns.
        if(!uri.toString().toLowerCase().startsWith("file")){
        String[] proj = { MediaStore.Images.Media.DATA };   
        
        Cursor cursor = act.getContentResolver().query(uri, proj, null,null, null);

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
        cursor.moveToFirst(); 
           
        imagePath = cursor.getString(column_index);
           
        cursor.close(); 
         
        } else{
        	 // File Uris lose their first six characters, "file:/", and the rest is used as the
        	 // path.
        	 imagePath = uri.toString().substring(6,uri.toString().length());}
         
       
        return imagePath;
    }
}
