/*
 * Renders one group's apps as grid cells, each with a logo, a name and a corner badge. The badge
 * image depends on the app's group ids and on whether the list's first app is in group 1, and the
 * edit flag decides which tap is active: in edit mode only the badge reacts through
 * onDeleteIconClick, otherwise the cell reports onItemClick. Both callbacks name the group by the
 * first app's group name and pass the cell position. The owning adapter swaps the list with
 * setApps and must then notify.
 */
package com.evlenor.ecloud.im.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.model.AppModel;
import com.evlenor.ecloud.store.LightAppDao;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class WorkTsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private boolean isEdit  = true;
    private Context mContext;
    private List<AppModel> mApps;
    private LightAppDao appDao;
    private OnItemClickListener mListener;
    private int constGroupLine;
    private final ECloudApp app;
    private String usercode;
    /**
     * Returned as Object; the owning adapter only tests it against null to see whether a listener
     * is already set.
     */
    public Object getOnItemClickListener(){
        return mListener;
    }

    private SparseIntArray mProgress;

    public WorkTsAdapter(Context context, List<AppModel> apps, boolean isEdit) {
        mContext = context;
        mApps = apps;
        this.isEdit = isEdit;
        mProgress = new SparseIntArray();
        app = ECloudApp.i();
        appDao = LightAppDao.getInstance();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public void setApps(List<AppModel> apps){
        mApps = apps;
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    public void updateAppProgress(int appId, int progress) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new AppHolder(LayoutInflater
                    .from(mContext).inflate(R.layout.im_app_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This local AppModel hides the ECloudApp field of the same name, so app in this method
        // and in its listeners means the bound model.
        final AppModel app = mApps.get(position);
        // Binding any position means the list is non-empty, so index 0 exists; its group id stands
        // for the whole list in the badge rules below.
        int firstGroupId = mApps.get(0).getGroupId();
        final String title;
            AppHolder appHolder = (AppHolder) holder;
            title = app.getAppName();
            appHolder.tv.setText(""+title);
            appHolder.delete_icon.setVisibility(View.VISIBLE);
            // && binds tighter than ||, so this reads: groupId 1, or myGroupId 1 in a list not led
            // by group 1, or groupId 11. Example: an app with groupId 5 and myGroupId 1 gets
            // work_not_icon when the first app has groupId 3, but work_delete_icon when the first
            // app has groupId 1; any other app gets work_add_icon.
            if (app.getGroupId() == 1 || app.getMyGroupId() == 1 && firstGroupId !=1 || app.getGroupId() == 11) {
                appHolder.delete_icon.setImageResource(R.drawable.work_not_icon);
            }else if (app.getMyGroupId() == 1 && firstGroupId == 1) {
                appHolder.delete_icon.setImageResource(R.drawable.work_delete_icon);
            }else {
                appHolder.delete_icon.setImageResource(R.drawable.work_add_icon);
            }
            String appLogoUrl = app.getAppLogoUrl();
            if(!TextUtils.isEmpty(appLogoUrl)) {
                // Glide first shows a copy at 0.2 of full size, cross-fades to the full image, and
                // falls back to report_image if the load fails.
                Glide.with(mContext).load(appLogoUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.report_image)
                        .thumbnail(0.2f)
                        .crossFade()
                        .into(appHolder.iv);
            }else {
                // Without a logo URL, four fixed app names map to bundled icons and every other
                // name keeps report_image.
                int resid = R.drawable.report_image;
                String appName = app.getAppName();
                if (appName.equals("待办中心")) {
                    resid= R.drawable.work_db_icon;
                }else if (appName.equals("企业邮箱")) {
                    resid=R.drawable.work_mail_icon;
                }else if (appName.equals("我的会议")) {
                    resid=R.drawable.work_meeting_icon;
                }else if (appName.equals("我的云盘")) {
                    resid=R.drawable.work_cloud_icon;
                }

                Glide.with(mContext)
                        .load(resid)
                        .into(appHolder.iv);
            }
            // Listeners are set only when one exists at bind time. isEdit is read at tap time
            // rather than at bind time, so setEditStatus switches which tap responds without a
            // rebind.
            if (mListener != null) {//item点击入口
                appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       if(!isEdit){
                            mListener.onItemClick(mApps.get(0).getGroupName(),position);
                        }
                    }
                });
                appHolder.delete_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isEdit){
                            // Apps in group 1 or 11 never report a delete, even in edit mode.
                            if (app.getGroupId() != 1&& app.getGroupId() != 11)mListener.onDeleteIconClick(mApps.get(0).getGroupName(),position);
                        }
                    }
                });
            }

    }


    public void setConstGroupLine(int constGroupLine) {
        this.constGroupLine = constGroupLine;
    }

    public void setEditStatus(boolean isEdit) {
        this.isEdit=isEdit;
    }


    private class AppTitleHolder extends RecyclerView.ViewHolder {
        private final TextView tv_app_title;

        public AppTitleHolder(View appTitle) {
            super(appTitle);
            tv_app_title = (TextView) appTitle.findViewById(R.id.app_title_tv);
        }
    }

    private class AppBottomLineHolder extends RecyclerView.ViewHolder {
        private final View v_app_bottom;

        public AppBottomLineHolder(View appBottomLine) {
            super(appBottomLine);
            v_app_bottom = appBottomLine.findViewById(R.id.app_bottom_v);
        }
    }

    private class AppHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv;
        private final ImageView delete_icon;

        public AppHolder(View app) {
            super(app);
            iv = (ImageView) app.findViewById(R.id.app_img);
            tv = (TextView) app.findViewById(R.id.app_name);
            delete_icon = (ImageView) app.findViewById(R.id.iv_delete_ico);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(String group,int item);
        void onDeleteIconClick(String group,int item);
    }
}
