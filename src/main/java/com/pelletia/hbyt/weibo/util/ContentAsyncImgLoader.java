/*
 * Loads a bitmap for an ImageView or a MatrixImageView on a background thread and delivers it
 * through a callback via a Handler on the calling thread. A local JPEG under
 * ConstantUtils.WEIBO_TEMPPHOTO is used first, and the server only when that file is absent. The
 * two load methods run the same steps and differ only in view and callback type, so a change to
 * one usually needs the same change in the other.
 */
package com.pelletia.hbyt.weibo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelletia.hbyt.util.ConstantUtils;
import com.pelletia.hbyt.util.ImageUtil;
import com.pelletia.hbyt.weibo.view.MatrixImageView;

import java.io.File;

public class ContentAsyncImgLoader {
    /**
     * Same callback-only contract as loadMatrixBitmap: the return value is always null and the bitmap
     * arrives on the Handler's thread.
     */
    public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCall) {   
        final Handler handler = new Handler() {             
			@Override   
            public void handleMessage(Message msg) {   
            	imageCall.imageLoad(imageView, (Bitmap)msg.obj);
            }   
        }; 
        new Thread() {
        	@Override 
            public void run() { 
        		
        		Bitmap bitmap = null;
				// The local file name is the directory constant, a comma, the URL and a .JPEG
				// suffix. An existing file is decoded, so no download is made for it.
				String fileString = ConstantUtils.WEIBO_TEMPPHOTO
						+ ","+imageURL + ".JPEG";
				File mfile = new File(fileString);
				if (mfile.exists()) {
					bitmap = BitmapFactory.decodeFile(fileString);
				}else{
					bitmap = ImageUtil.getBitmapFromServer(imageURL);
				}
				
				// Runs on both branches, so a bitmap just decoded from disk is also passed to
				// saveBitmap. A null bitmap from decodeFile or the server reaches saveBitmap and
				// the callback as it is.
				FileUtils.saveBitmap(bitmap, imageURL);//保存图片到本地
        		   
                Message msg = handler.obtainMessage(0, bitmap);   
                handler.sendMessage(msg);   
            }
        }.start();
		return null;   
    } 
    
 // 图片加载完成回调接口
	
	
	public interface ImageCallBack { 
		public void imageLoad(ImageView iv, Bitmap bmp); 
	}
	
    public Bitmap loadMatrixBitmap(final MatrixImageView matrixImageView, final String imageURL, final MatrixImageCallBack imageCall) {   
        // Handler() binds to the Looper of the thread that calls loadMatrixBitmap, so this must be
        // called from a Looper thread such as the main thread.
        final Handler handler = new Handler() {             
			@Override   
            public void handleMessage(Message msg) {   
            	imageCall.imageLoad(matrixImageView, (Bitmap)msg.obj);
            }   
        }; 
        new Thread() {
        	@Override 
            public void run() { 
        		
        		Bitmap bitmap = null;
				String fileString = ConstantUtils.WEIBO_TEMPPHOTO
						+ ","+imageURL + ".JPEG";
				File mfile = new File(fileString);
				if (mfile.exists()) {
					bitmap = BitmapFactory.decodeFile(fileString);
				}else{
					bitmap = ImageUtil.getBitmapFromServer(imageURL);
				}
				
				FileUtils.saveBitmap(bitmap, imageURL);//保存图片到本地
        		   
                Message msg = handler.obtainMessage(0, bitmap);   
                handler.sendMessage(msg);   
            }
        }.start();
		return null;   
    } 
    
 // 图片加载完成回调接口
	public interface MatrixImageCallBack { 
		public void imageLoad(MatrixImageView iv, Bitmap bmp); 
	}
	
	
}
