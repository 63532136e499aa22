/*
 * Contract for a loading indicator that callers can show and hide.
 */
package com.tordevan.base.ui;

public interface ILoadingDataView {

	public void show();
	
	public void hide();

}
