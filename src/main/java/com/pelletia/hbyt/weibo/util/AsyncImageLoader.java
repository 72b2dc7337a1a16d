/*
 * Fetches a bitmap off the main thread and hands it to a callback supplied by the caller.
 * loadBitmap downloads through ImageUtil on a new thread and posts the result back through a
 * Handler on the calling thread. loadImage passes the work to a Universal Image Loader instance
 * with the given options. Results arrive only through ImageCallBack or MatrixImageCallBack, never
 * as a return value.
 */
package com.pelletia.hbyt.weibo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.pelletia.hbyt.util.ImageUtil;
import com.pelletia.hbyt.weibo.view.MatrixImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class AsyncImageLoader{
    /**
     * Always returns null, and the bitmap reaches imageCall.imageLoad later. The no-argument
     * Handler binds to the current thread's Looper, so this must be called from a thread that has
     * one, such as the main thread.
     */
    public Bitmap loadBitmap(final LinearLayout layout, final String imageURL, final ImageCallBack imageCall) {   
        final Handler handler = new Handler() {             
			@Override   
            public void handleMessage(Message msg) {   
            	imageCall.imageLoad(layout, (Bitmap)msg.obj);   
            }   
        }; 
        new Thread() {
        	@Override 
            public void run() {   
        		Bitmap bitmap = ImageUtil.getBitmapFromServer(imageURL);   
                Message msg = handler.obtainMessage(0, bitmap);   
                handler.sendMessage(msg);   
            }
        }.start();
		return null;   
    } 
    
    public void loadImage(String url, final MatrixImageView iv, ImageLoader imageLoader, DisplayImageOptions options, final MatrixImageCallBack imageCall) {   
    	// Only onLoadingComplete is overridden, so imageCall runs on success alone, and a failed
    	// or cancelled load produces no callback.
    	imageLoader.loadImage(url, options, new SimpleImageLoadingListener(){     
    		
	        @Override     
	        public void onLoadingComplete(String imageUri, View view,  
	                Bitmap loadedImage) {   
	        	imageCall.imageLoad(iv, loadedImage);
	        }     
	         }); 
    } 
    
 // 图片加载完成回调接口
	public interface ImageCallBack { 
		public void imageLoad(LinearLayout layout, Bitmap bmp); 
	}
	
	public interface MatrixImageCallBack { 
		public void imageLoad(MatrixImageView iv, Bitmap bmp); 
	}
	
}
