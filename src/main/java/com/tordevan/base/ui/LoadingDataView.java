/*
 * Shows a loading indicator either as a dialog or as an overlay placed on top of a target view.
 * With a target, show lifts the target out of its parent and puts it, with this view above it,
 * into a new FrameLayout at the same index and with the same layout params; hide reverses that
 * swap. With no target, show and hide only show or dismiss the dialog, which exists only when the
 * view was built with DIALOG. Each show registers a receiver for "FRAGMENT_DESTROY_ACTION" on the
 * application context and each hide unregisters it. A broadcast whose CONTEXT extra matches the
 * launching context's toString hides the indicator.
 */
package com.tordevan.base.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tordevan.R;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;

public class LoadingDataView extends LinearLayout implements ILoadingDataView{

    /**
     * DIALOG makes the constructor build the dialog. VIEW_DIALOG makes the overlay transparent.
     * VIEW, like any value other than VIEW_DIALOG, gives a white overlay.
     */
    public static final int VIEW = 2;
    public static final int DIALOG = 1;
    public static final int VIEW_DIALOG = 3;

    /**
     * True only while the overlay is inserted into the target's parent; the dialog path never sets
     * it.
     */
    private boolean isShown;
    private FrameLayout container = null;
    private int mLoadType = DIALOG;
    /**
     * Non-null exactly while registered, which makes registering and unregistering idempotent.
     */
    BroadcastReceiver mReceiver = null;

    private Context mContext;
    private Dialog mProgressDialog;
    private View mTarget;


    public LoadingDataView(Context context,View target, int loadType){

        super(context);

        mContext = context;
        mTarget = target;
        mLoadType = loadType;

        // Only DIALOG builds a dialog, so with no target and any other type, show puts nothing on
        // screen.
        if(loadType == DIALOG){

            mProgressDialog = new Dialog(context, R.style.MyDialogTheme);

            initProgressDialog(mProgressDialog);
        }


    }

    public LoadingDataView(Context context) {
        this(context, DIALOG);
    }

    public LoadingDataView(Context context, int loadType) {
        this(context,null,loadType);
    }

    /**
     * Registers on the application context, so the receiver outlives the hosting activity until
     * hide unregisters it.
     */
    private BroadcastReceiver addReceiver() {
        if(mReceiver == null) {
            mReceiver = new FragmentDestroyedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("FRAGMENT_DESTROY_ACTION");
            GlobalInfo.getInstance().getApplicationContext().registerReceiver(mReceiver,filter);
        }
        return mReceiver;
    }
    private void removeReceiver() {
        if(mReceiver != null){
            GlobalInfo.getInstance().getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initProgressDialog(Dialog dialog) {
        // A ColorDrawable of 0 is fully transparent; with dimming cleared, only the dialog layout
        // is visible, and touches outside it do not cancel it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCanceledOnTouchOutside(false);
        View view = dialog.getLayoutInflater().inflate(R.layout.loading_dialog, null);
        dialog.setContentView(view);
    }

    private void setLoadType(int loadType){
        mLoadType = loadType;
    }

    /**
     * Returns true only when the overlay was inserted. The dialog path and an already-shown view
     * both return false.
     */
    private boolean init(View target) {

        boolean isSuccess = false;

        if(isShown == false) {

            if (target != null)
                mTarget = target;

            if (mTarget == null) {

                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }

            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View v = inflater.inflate(R.layout.view_loading_data, null);

                // Clears any layout left from an earlier show so loading layouts don't pile up.
                removeAllViews();
                if(mLoadType == VIEW_DIALOG){
                    this.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    LinearLayout layout_loading = (LinearLayout) v.findViewById(R.id.layout_loading_data);
                    layout_loading.setBackgroundColor(Color.WHITE);

                    this.setBackgroundColor(Color.WHITE);
                }

                addView(v, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

                // Being clickable lets the overlay take touches, so they do not reach the covered
                // target.
                this.setClickable(true);
                this.setGravity(Gravity.CENTER);

                applyTo(mTarget);

                isSuccess = true;
            }
        }
        return isSuccess;
    }

    public void setTarget(View target){
        mTarget = target;
    }

    /**
     * The target must have a ViewGroup parent. For a target at index 2, the container goes in at
     * index 2 with the target's old layout params, and this view, added last, draws above the
     * target.
     */
    private void applyTo(View target) {

        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();

        container = new FrameLayout(mContext);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);

        // The target must leave its parent first, since a view with a parent cannot be added to
        // another ViewGroup.
        group.removeView(target);
        container.addView(target);
        container.addView(this, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        group.addView(container, index, lp);

        this.setVisibility(View.VISIBLE); 

        group.invalidate();
    }

    @Override
    public void show() {

        show(mTarget);
    }

    private void show(View target) {

        if(target != null){
            mTarget = target;
        }

        // init uses the stored target, so a target passed here, or set earlier through setTarget,
        // takes effect.
        boolean isSuccess = init(mTarget);

        if(isSuccess){
            isShown = true;
        }

        // The receiver is registered even when init returned false, as on the dialog path.
        addReceiver();


    }

    @Override
    public void hide() {
        // Unregistering comes first, so it happens on every path, including the early return and
        // the exception path.
        removeReceiver();
        try {


	        if (mTarget == null) {


   
	            if (mProgressDialog != null && mProgressDialog.isShowing()) {
	
	                mProgressDialog.dismiss();
	            }

	        } else if (isShown) {

	            if (mTarget != null && container != null) {
	
	                ViewGroup.LayoutParams lp = container.getLayoutParams();
	                ViewParent parent = container.getParent();
	
	                ViewGroup group = (ViewGroup) parent;
	
	                // If the container is already detached, only the flag is reset and the target
	                // stays inside the detached container.
	                if (group == null) {
	
	                    isShown = false;
	                    return;
	                }
	
	                int index = group.indexOfChild(container);
	
	                // The target is taken out of the container before being put back, because it
	                // cannot have two parents.
	                container.removeView(mTarget);
	                container.removeView(this);
	                group.removeView(container);
	
	                container = null;
	
	                if (mTarget.getParent() != null) {
	                    Debuger.printfError(">>>>>>>> mTarget parent view is not null >>>>>>>>");
	                }
	
	                // Restored at its old index with the container's params, which are the
	                // target's original params.
	                group.addView(mTarget, index, lp);
	
	                group.invalidate();
	            }
	
	            isShown = false;
	        }

            
        }catch (Exception exp){
            // Exceptions thrown while restoring are printed and swallowed; isShown keeps its old
            // value when this happens.
            exp.printStackTrace();
        }
    }

    public View getTarget() {
        return mTarget;
    }

    /**
     * Overrides View.isShown to report only the overlay state, so it reads false while the dialog
     * is showing.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }


    /**
     * The result is truncated toward zero: 10 dip at density 1.5 gives 15, and 3 dip at density
     * 1.5 gives 4.
     */
    private int dipToPixels(int dip) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        return (int)px;
    }

    private class FragmentDestroyedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // onReceive runs on the main thread, since the receiver is registered without a
            // handler, so hide can change views here.
            if(intent.getAction().equals("FRAGMENT_DESTROY_ACTION")){

                String strContext = intent.getStringExtra("CONTEXT");

                Debuger.printfLog("FragmentDestroyedReceiver " + strContext + " launch context: " + mContext.toString());

                // Only an exact string match with the launching context's toString hides the
                // indicator, so the sender must put that same string in CONTEXT.
                if(mContext.toString().compareTo(strContext) == 0){

                    hide();
                }

            }
        }
    }
}
