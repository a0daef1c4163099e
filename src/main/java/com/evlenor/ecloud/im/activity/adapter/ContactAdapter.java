/*
 * Backs a contact list built on BasePureAdapter, where the nested Relations class picks each row's
 * layout and holder from the element type. Title elements get the title layout and holder, and
 * every other element gets the organization contact layout. The adapter also holds some view state
 * that can be read back through getters: the mode, a key string, a show position and a flag for
 * hiding the telephone and favourite actions. showDialog builds one alert dialog on its first call
 * and reuses it on later calls.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evlenor.ecloud.R;
import com.evlenor.ecloud.component.adapter.BasePureAdapter;
import com.evlenor.ecloud.component.adapter.relations.BaseRelations;
import com.evlenor.ecloud.im.activity.DeptElement;
import com.evlenor.ecloud.im.contact.holder.ContactHolder;
import com.evlenor.ecloud.im.contact.holder.ContactTitleHolder;

import java.util.List;

public class ContactAdapter extends BasePureAdapter<DeptElement> {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DEPT = 1;
    public static final int TYPE_POS = 2;
    public static final int NO_INFO = 3;
    public static final int TYPE_TITLE = 10;

    public static final int CLICK_NORMAL = 0;
    public static final int CLICK_SELECT = 1;
    public static final int CLICK_LONG = 2;
    public static final int CLICK_UNSELECT = 4;
    public static final int CLICK_DEPT = 4;//部门的点击标识
    public static final int CLICK_TEL = 5;
    public static final int CLICK_FAVERTOR = 6;

    //正常模式
    public static final int MODE_NORMAL = 0;

    //选择模式
    public static final int MODE_SELECT = 1;

    //平台模式
    public static final int MODE_PLATFORM = 2;

    public static final int MODE_FAVORITE = 3;

    //当前模式
    private int mMode = MODE_NORMAL;
    private boolean goneTelAndFav = false;
    private int showPosition = 0;
    private String mKey = null;

    public ContactAdapter(Context context, List<DeptElement> list) {
        super(context, list);

    }

    @Override
    protected BaseRelations initRelations() {
        return new Relations();
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public void setShowPos(int position) {
        showPosition = position;
    }

    /**
     * 设置模式
     *
     * @param mode 模式
     */
    public void setMode(int mode) {
        mMode = mode;
    }
    public int getMode(){
        return mMode;
    }
    public boolean getGoneTelAndFav(){
        return goneTelAndFav;
    }
    public void setGoneTelAndFav(boolean goneTelAndFav) {
        this.goneTelAndFav = goneTelAndFav;
    }
    public int getShowPosition() {
        return showPosition;
    }

    /**
     * Created on the first showDialog call and kept for every later call, so the builder settings
     * apply once and later calls only change the title and message.
     */
    private AlertDialog mDialog;
    public void showDialog(String title, String InputStr){
        if(mDialog == null){
            mDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            mDialog.dismiss();
                        }
                    }).create();
        }

        // A call made while the dialog is visible is dropped, so the text already on screen is not
        // replaced.
        if(mDialog.isShowing()){
            return;
        }

        mDialog.setTitle(title);
        mDialog.setMessage(InputStr);
        mDialog.show();
    }

    /**
     * The keys 3 and 4 passed to registerRelations must match the values returned by getModelType,
     * or a model would have no layout and holder.
     */
    private static class Relations extends BaseRelations<DeptElement> {

        @Override
        protected void initRelations() {
            registerRelations(3, R.layout.item_organization_contact, ContactHolder.class);
            registerRelations(4, R.layout.item_contact_title, ContactTitleHolder.class);
        }

        @Override
        public int getModelType(DeptElement model) {
            if (model.getElementType() == TYPE_TITLE) {
                return 4;
            }
            return 3;
        }
    }
}
