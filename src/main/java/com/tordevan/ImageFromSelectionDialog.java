/*
 * Dialog that lets the user choose between picking an image from the album and taking a photo, and
 * reports the choice through SelectResultListener. initUI, run from onCreate, attaches one shared
 * click listener to both choice views. The dialog never sets its own content view, so a layout
 * holding tv_selectFromAlbum and tv_takePhoto must be set before it is first shown.
 */
package com.tordevan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordevan.base.Debuger;

public class ImageFromSelectionDialog extends Dialog {
	protected SelectResultListener mSelectResultListener = null;
	
	public interface SelectResultListener {
		public int onCamera();
		public int onAlbum();
	}

	public ImageFromSelectionDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ImageFromSelectionDialog(Context context, int theme) {
		super(context, theme);
	}

	public ImageFromSelectionDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initUI();
	}
	
	private void initUI() {
		View.OnClickListener listener = new SelectImageFromOnClickListener();
        View  view = this.findViewById(R.id.tv_selectFromAlbum);
        view.setOnClickListener(listener);


        view = this.findViewById(R.id.tv_takePhoto);
        view.setOnClickListener(listener);
	}
	
	
   
 
    public void setSelectResultListener(SelectResultListener listener) {
    	mSelectResultListener  = listener;
    }
  
    private void doPhoto(int requestCode, Intent data) {
    	
    	
    }
     public class SelectImageFromOnClickListener implements View.OnClickListener
     {

 		@Override
 		public void onClick(View v) {
 			int id = v.getId();
 			Debuger.printfLog("SelectImageFromOnClickListener::onClick");
 			// With no listener set, a click does nothing and the dialog stays open.
 			if( mSelectResultListener != null)
 			{
 				v.getContext();
 				// cancel() closes the dialog before the callback runs and fires the
 				// OnCancelListener when one was given.
 				cancel();
 				
 				if( R.id.tv_selectFromAlbum == id){
 					 // The int returned by onAlbum or onCamera is ignored.
 					 mSelectResultListener.onAlbum();
 				} 
 				else if(R.id.tv_takePhoto == id){
 					 mSelectResultListener.onCamera();
 				}
 				
 			}
 		}
     
     }

}
