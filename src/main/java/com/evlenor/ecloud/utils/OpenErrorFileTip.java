/*
 * Shows a two-button dialog saying no installed app can open the named file and offering to search
 * an app store for it. The positive button launches a market: search for the file name and then
 * closes the dialog; the negative button only closes it.
 */
package com.evlenor.ecloud.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenErrorFileTip {

	public static void openhiapkBroser(final Context context ,final String fileName){
		
		
		NotifyUtil.getInstance(context).showConfirmDialog("没有发现能够打开文件"+"\""+fileName+"\""+"的应用,是否到应用市场下载", "去下载", "放弃", new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				Uri uri = Uri.parse("market://search?q=" + fileName);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException e) {
					// No app store installed; just close the dialog below.
				}
				
				 NotifyUtil.getInstance(context).dismissDialog();
			}
		}, null);
	}
	
	
}
