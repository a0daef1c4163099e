package com.evlenor.ecloud;

import android.support.v4.app.FragmentActivity;

/**
 * 登录前的界面（欢迎页）的基类：不读取登录信息
 */
public abstract class Base2Activity extends FragmentActivity {
}
