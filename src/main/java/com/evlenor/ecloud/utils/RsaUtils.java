/*
 * Caches two short values read from the bundled asset rsa_public.key into private
 * SharedPreferences under the keys rsaa and rsab. initRsa returns at once when both are already
 * stored; otherwise it reads the whole asset, takes bytes 0–9 and 10–19 as two strings, trims them
 * and commits them. The preference file name comes from the packagename string resource, so code
 * reading these keys must open that same file.
 */
package com.evlenor.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evlenor.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：Rsa工具类
 *
 */
public class RsaUtils {

    //上下文
    private Context context;
    //属性存储
    private SharedPreferences mPrefs;

    /**
     * 构造函数
     * @param context
     */
    public RsaUtils(Context context){
        this.context = context;
        mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
    }


    /**
     * 初始化rsa
     */
    public void initRsa(){

        //从sp获取rsa信息
        String rsaaStr = mPrefs.getString("rsaa", "");
        String rsabStr = mPrefs.getString("rsab", "");
        //为空，则去asset加载
        if (!TextUtils.isEmpty(rsaaStr) && !TextUtils.isEmpty(rsabStr)){
            return;
        }
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            AssetManager am = context.getAssets();
            baos = new ByteArrayOutputStream();
            is = am.open("rsa_public.key");
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len=is.read(buf))!=-1){
                baos.write(buf,0,len);
            }
            // The asset must hold at least 20 bytes; a shorter one makes arraycopy throw
            // IndexOutOfBoundsException, which the IOException handlers don't catch. Bytes are
            // decoded with the platform default charset, and trim removes padding of spaces or
            // control characters.
            byte[] tempa = new byte[10];
            System.arraycopy(baos.toByteArray(), 0, tempa, 0, 10);
            rsaaStr = new String(tempa).trim();

            byte[] tempb = new byte[10];
            System.arraycopy(baos.toByteArray(), 10, tempb, 0, 10);
            rsabStr = new String(tempb).trim();
            //保存到属性
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("rsaa", rsaaStr);
            editor.putString("rsab", rsabStr);
            // commit writes synchronously, so the values are stored when initRsa returns.
            editor.commit();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (baos != null)
                    baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

}
