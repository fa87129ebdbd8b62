/*
 * Reads and writes raw file bytes and keeps one cached image per id in SharedPreferences. toFile
 * writes a byte array to a path and returns that path, or null on failure. getBytes reads a whole
 * file into memory. saveDiscussImage stores a source path together with a Base64 text copy of a
 * PNG-compressed bitmap in a preferences file named from CONFIG plus the id. The two
 * getDiscussImage overloads read that file back and decode it to a Drawable; one of them answers
 * only when the stored path matches the one asked for. Caught failures are printed, and the
 * readers then return null.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	
	/**
	 * Prefix for the per-id preferences file name; id "7" uses the file discuss_7.
	 */
	static String CONFIG = "discuss_";
	
	/**
	 * 将字节数组写到文件中
	 * @param bfile byte[]
	 * @param fileName String
	 * @return  String
	 */	
	public static String toFile(byte[] bfile, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;  
		try {  
			file = new File(fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			// FileOutputStream opened this way replaces any existing content, and a null bfile
			// throws here and is caught below.
			bos.write(bfile);
		} catch (Exception e) {  
			// Returning null tells the caller the write failed.
			fileName=null; 
			e.printStackTrace();  
		} finally {  
			// bos is closed first so its buffered bytes are flushed into fos before the underlying
			// stream is closed.
			if (bos != null) {  
				try {  
					bos.close();  
				} catch (IOException e1) {  				
					e1.printStackTrace();  
				}  
			}  
			if (fos != null) {  
				try {  
					fos.close();  
				} catch (IOException e1) {   
					e1.printStackTrace();  
				}  
			}  
		}
		return fileName;
	}
	
    /**
     * 根据文件路径得到文件字节数组
     * @param strPath String 文件路径
     * @return byte[] 文件字节数组
     */
    public static byte[] getBytes(String strPath){
    	byte[] data = null;
		// A null or empty path returns null without touching the file system.
		if(TextUtils.isEmpty(strPath)){
			return data;
		}
		FileInputStream fis = null;
		try{
			File f = new File(strPath);
			fis=new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			// Copies 1000-byte chunks until read reports end of stream with -1.
			while ( (n = fis.read(b)) != -1 ) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();	
			// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
			// afterwards.
			data=bos.toByteArray();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data; 	
    }
	
	public static Drawable getDiscussImage(Context mc, String id ,String path){
		SharedPreferences sp = mc.getSharedPreferences(CONFIG + id, Context.MODE_PRIVATE);
		
		String savedPath = sp.getString("path", "");
		// A path that was never saved or a different saved path counts as a miss, so an image
		// cached for another path is never returned.
		if(savedPath.equals("") || !savedPath.equals(path))return null;
		String imgbase64 ="";
		ByteArrayInputStream stream = null;
		try{
			imgbase64 = sp.getString("image", "");
			byte[] imgbyte = Base64.decode(imgbase64.getBytes(), Base64.DEFAULT);
			stream = new ByteArrayInputStream(imgbyte);
			Drawable img = Drawable.createFromStream(stream, "image");
			return img;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(stream!=null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	public static Drawable getDiscussImage(Context mc, String id){
		SharedPreferences sp = mc.getSharedPreferences(CONFIG + id, Context.MODE_PRIVATE);
		
		String savedPath = sp.getString("path", "");
		// Unlike the overload above, this one only checks that something was saved and ignores
		// which path it came from.
		if(savedPath.equals("") )return null;
		String imgbase64 ="";
		ByteArrayInputStream stream = null;
		try{
			imgbase64 = sp.getString("image", "");
			byte[] imgbyte = Base64.decode(imgbase64.getBytes(), Base64.DEFAULT);
			stream = new ByteArrayInputStream(imgbyte);
			Drawable img = Drawable.createFromStream(stream, "image");
			return img;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(stream!=null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
	public static void saveDiscussImage(Context mc, String id,String path,Bitmap bit){
        ByteArrayOutputStream outputStream = null; 
        try {
	         SharedPreferences sp = mc.getSharedPreferences(CONFIG + id, Context.MODE_PRIVATE);
	         SharedPreferences.Editor editor = sp.edit();
	         // The path and the image go through the same editor and are committed together, so
	         // the pair read back stays consistent.
	         editor.putString("path", path);
	         outputStream = new ByteArrayOutputStream(); 
	         // PNG is lossless, so the quality argument of 100 does not change the output.
	         bit.compress(Bitmap.CompressFormat.PNG,100, outputStream); 
	    
	         String imgBase64 = new String(Base64.encode(outputStream.toByteArray(),Base64.DEFAULT));
	         editor.putString("image", imgBase64);
	         // commit writes synchronously; a null bitmap throws before this call, so nothing gets
	         // stored.
	         editor.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
        	if(outputStream!=null){
			    try{
			    	outputStream.close();
			    }catch(IOException e){
			    	e.printStackTrace();
			    }
			}
        }
	}

}
