/*
 * Renders the list of payment methods, one row per UserPayItemInfo, choosing the logo, label,
 * balance text, coupon text and a selection mark from the item's paymentMedium and cardType. Rows
 * for medium "9" show an account balance taken from the amount given to the constructor and grey
 * out when that balance falls short. The payMode read from WelcomeActivity and the hosting
 * activity's simple name decide which balance rule applies. Other media show a bank name, usually
 * with the card's last four digits. The selected row is the one whose medium matches
 * selectedMedium and, except for medium "9", whose card number matches selectedCardNum.
 */
package com.chinaums.pppay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinaums.pppay.DialogPayActivity;
import com.chinaums.pppay.R;
import com.chinaums.pppay.WelcomeActivity;
import com.chinaums.pppay.model.SalesInfoForQuickPayItem;
import com.chinaums.pppay.model.UserPayItemInfo;
import com.chinaums.pppay.quickpay.DialogQuickPayActivity;
import com.chinaums.pppay.util.Common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付方式列表
 * 
 */
public final class BankCardAdapter extends BaseAdapter
{
    /**
     * Backing list held by reference, so later changes to the caller's list show up in the next
     * getCount and getView calls; a null list counts as empty.
     */
    private ArrayList<UserPayItemInfo> itemList;
    private Context context;
    /**
     * Copied from WelcomeActivity.payMode when the adapter is built, so a later reassignment of
     * that static field does not reach this adapter.
     */
    private String payMode = WelcomeActivity.payMode;
    /**
     * Simple class name of the hosting activity, compared with DialogQuickPayActivity and
     * DialogPayActivity to choose how a medium "9" row shows its balance.
     */
    private String activityName = "";
    /**
     * Card number that marks the selected row among rows sharing the selected medium; medium "9"
     * rows ignore it.
     */
    private String selectedCardNum = "";
    private String selectedMedium;//选中的支付介质
    /**
     * Balance shown on medium "9" rows as a decimal string; in the balance-checking branches it
     * must parse as a BigDecimal, or getView throws NumberFormatException.
     */
    private String amount;

    public BankCardAdapter(Context context, ArrayList<UserPayItemInfo> itemList, String activityName,
                           String selectedCardNum,String amount,
                           String selectedMedium)
    {
        this.context = context;
        this.itemList = itemList;
        this.activityName = activityName;
        this.selectedCardNum = selectedCardNum;
        this.amount=amount;
        this.selectedMedium=selectedMedium;
    }

    @Override
    public final int getCount()
    {
        // A null list and an empty list both give zero rows, so the list view asks getView and
        // getItem for no position.
        if (itemList != null && itemList.size() > 0)
        {
            return itemList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public final Object getItem(int position)
    {
        return itemList.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // The first time a row view is needed the layout is inflated and its children are looked
        // up once into a ViewHolder kept as the tag; recycled views reuse that holder but still
        // carry the previous row's text, colours and visibility, which the code below sets again
        // for the new item.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bindcard_item, null);
            holder = new ViewHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.bindCard_banklogo);
            holder.nameText = (TextView) convertView.findViewById(R.id.bindCard_name_and_cardtype_tv);
            holder.tailText = (TextView) convertView.findViewById(R.id.bindCard_tail_text);
            holder.balanceAbleLay=(LinearLayout) convertView.findViewById(R.id.bindCard_balance_able_lay);
            holder.balanceAbleText=(TextView) convertView.findViewById(R.id.bindCard_balance_able);
            holder.arrowImg=(ImageView) convertView.findViewById(R.id.bindCard_item_arrow_img);
            holder.couponText=(TextView) convertView.findViewById(R.id.bindCard_coupon_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        String medium = itemList.get(position).paymentMedium;
        String cardType = itemList.get(position).cardType;
        // Shortened bank name from Common.getPreBankName with a limit of 4, used by most branches;
        // medium "6" recomputes it with 6.
        String bankName = Common.getPreBankName(itemList.get(position).bankName,4);// 只显示前4位银行名称
        if (!TextUtils.isEmpty(medium) && medium.equals("9"))
        { // 显示钱满分
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.logoImage.setImageResource(R.drawable.qmf_icon);
            holder.nameText.setText(context.getResources().getString(R.string.ppplugin_accountpay_prompt));
            // This balance check applies in payMode "2" or "5", or inside DialogQuickPayActivity,
            // and only when amount is non-empty.
            if((payMode.equals("2")||(payMode.equals("5"))||activityName.equals(DialogQuickPayActivity.class.getSimpleName()))&&!Common.isNullOrEmpty(amount)){
                holder.tailText.setText("(\u00a5" + Common.moneyTran(amount,1) + ")");
                BigDecimal balance=new BigDecimal(amount);
                // compareTo gives -1 when the balance is below WelcomeActivity.payAmount: amount
                // "5.00" against payAmount "10.00" greys the row and shows balanceAbleLay, while
                // "10.00" against "10.00" gives 0 and keeps the normal colour.
                if(balance.compareTo(new BigDecimal(WelcomeActivity.payAmount)) ==-1){//-1 小一个 1 大一个  0 相同
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.tailText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.balanceAbleLay.setVisibility(View.VISIBLE);
                }else{
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.public_color_textcolor_gray_one));
                    holder.tailText.setTextColor(context.getResources().getColor(R.color.public_color_textcolor_gray_one));
                    holder.balanceAbleLay.setVisibility(View.GONE);
                }
                // A coupon line appears only when salesInfoMap holds an entry keyed by this item's
                // cardNum; a null map hides it.
                if(salesInfoMap!=null&&salesInfoMap.containsKey(itemList.get(position).cardNum)){
                    String discountAmt=salesInfoMap.get(itemList.get(position).cardNum).discountAmt;//优惠0.01元
                    discountAmt=("优惠"+Common.moneyTran(discountAmt,1)+"元");
                    holder.couponText.setText(discountAmt);
                    holder.couponText.setVisibility(View.VISIBLE);
                }else{
                    holder.couponText.setVisibility(View.GONE);
                }
            }else if((payMode.equals("1")&&!Common.isNullOrEmpty(amount))){
                holder.tailText.setText("(\u00a5" + Common.moneyTran(amount,1)+ ")");
                BigDecimal balance=new BigDecimal(amount);
                if(balance.compareTo(new BigDecimal("0"))==1){//-1 小一个 1 大一个  0 相同
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.public_color_textcolor_gray_one));
                    holder.tailText.setTextColor(context.getResources().getColor(R.color.public_color_textcolor_gray_one));
                    holder.balanceAbleLay.setVisibility(View.GONE);
                }else{
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.tailText.setTextColor(context.getResources().getColor(R.color.gray));
                    holder.balanceAbleLay.setVisibility(View.VISIBLE);
                }
            }else{
                // No balance check applies here; inside DialogPayActivity the tail stays blank,
                // and elsewhere the amount is shown if present.
                if(activityName.equals(DialogPayActivity.class.getSimpleName())){
                    holder.tailText.setText("");
                }else{
                    if (!TextUtils.isEmpty(amount)) {
                        holder.tailText.setText("(\u00a5" + Common.moneyTran(amount,1) + ")");
                    }else{
                        holder.tailText.setText("");
                    }

                }

            }
        }
        else
        {
            // Non-"9" rows start from the normal text colour, which the selection step at the end
            // may replace.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.public_color_textcolor_gray_one));
            holder.tailText.setTextColor(context.getResources().getColor(R.color.public_color_textcolor_gray_one));
            // Media "7" and "6" show no logo and append the last four card digits in brackets only
            // when Common.getCardTail4Nums returns a non-empty value.
            if (!TextUtils.isEmpty(medium) && "7".equals(medium))
            {
                holder.logoImage.setVisibility(View.GONE);
                holder.balanceAbleLay.setVisibility(View.GONE);
                String cardNum = "";
                if (!Common.isNullOrEmpty(Common.getCardTail4Nums(itemList.get(position).cardNum)))
                {
                    cardNum = "(" + Common.getCardTail4Nums(itemList.get(position).cardNum) + ")";
                }
                holder.nameText.setText(bankName + cardNum);

            }
            else if (!TextUtils.isEmpty(medium) && "8".equals(medium))
            {
                // Medium "8" shows the 全民花 logo only when that text occurs in the shortened bank
                // name, and its label carries no card digits.
                if (bankName.indexOf("全民花")!=-1)
                {
                    holder.logoImage.setVisibility(View.VISIBLE);
                    holder.logoImage.setImageResource(R.drawable.bankimg_quanminhua);
                }
                else
                {
                    holder.logoImage.setVisibility(View.GONE);
                }
                holder.balanceAbleLay.setVisibility(View.GONE);
                holder.nameText.setText(bankName);

            }
            else if (!TextUtils.isEmpty(medium) && "6".equals(medium))
            {
                holder.logoImage.setVisibility(View.GONE);
                holder.balanceAbleLay.setVisibility(View.GONE);
                bankName = Common.getPreBankName(itemList.get(position).bankName,6);
                String cardNum = "";
                if (!Common.isNullOrEmpty(Common.getCardTail4Nums(itemList.get(position).cardNum)))
                {
                    cardNum = "(" + Common.getCardTail4Nums(itemList.get(position).cardNum) + ")";
                }
                holder.nameText.setText(bankName + cardNum);

            }
            else
            {
                // Any other medium picks a logo from the bank name, falling back to the default
                // logo when the name is empty.
                holder.logoImage.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(bankName))
                    holder.logoImage.setImageResource(R.drawable.bank_logo_default);
                else
                    holder.logoImage.setImageResource(Common.getBankImg(bankName));

                holder.balanceAbleLay.setVisibility(View.GONE);
                String cardNum = "";
                if (!Common.isNullOrEmpty(Common.getCardTail4Nums(itemList.get(position).cardNum)))
                {
                    cardNum = "(" + Common.getCardTail4Nums(itemList.get(position).cardNum) + ")";
                }

                // Card type "1" or "c" in any case is labelled credit, "0" or "d" debit, and "8"
                // gets 全民花 appended; any other type leaves nameText unset here.
                if (cardType.equals("1") || cardType.equalsIgnoreCase("c"))
                {
                    holder.nameText
                            .setText(bankName + context.getResources().getString(R.string.ppplugin_add_card_supportcard_credit) + cardNum);
                }
                else if (cardType.equals("0") || cardType.equalsIgnoreCase("d"))
                {
                    holder.nameText
                            .setText(bankName + context.getResources().getString(R.string.ppplugin_add_card_supportcard_debit) + cardNum);
                }
                else if (cardType.equals("8"))
                {
                    holder.nameText.setText(bankName + "全民花" + cardNum);
                }
                if(salesInfoMap!=null&&salesInfoMap.containsKey(itemList.get(position).cardNum)){
                    String discountAmt=salesInfoMap.get(itemList.get(position).cardNum).discountAmt;//优惠0.01元
                    discountAmt=("优惠"+Common.moneyTran(discountAmt,1)+"元");
                    holder.couponText.setText(discountAmt);
                    holder.couponText.setVisibility(View.VISIBLE);
                }else{
                    holder.couponText.setVisibility(View.GONE);
                }
            }
            // The tail text is blank on every non-"9" row.
            holder.tailText.setText("");
        }
        // 设置选中状态
        if (medium != null && !TextUtils.isEmpty(medium) && medium.equals(selectedMedium))
        {
            // A medium "9" row is marked as soon as its medium matches, without checking a card
            // number, and both name and tail turn red.
            if (medium.equals("9"))
            {

                holder.arrowImg.setImageResource(R.drawable.pos_zhifufangshi_choice);
                holder.arrowImg.setVisibility(View.VISIBLE);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.btn_text_red));
                holder.tailText.setTextColor(context.getResources().getColor(R.color.btn_text_red));
            }
            else
            {
                // Other media also need the card number to match, so among several cards of the
                // selected medium only the one equal to selectedCardNum gets the mark; the tail
                // colour is left as set above.
                if (itemList.get(position).cardNum.equals(selectedCardNum))
                {
                    holder.arrowImg.setImageResource(R.drawable.pos_zhifufangshi_choice);
                    holder.arrowImg.setVisibility(View.VISIBLE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.btn_text_red));
                }
                else
                {
                    holder.arrowImg.setVisibility(View.GONE);
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.black_282626));
                }
            }
        }
        else
        {
            holder.arrowImg.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.black_282626));
            holder.tailText.setTextColor(context.getResources().getColor(R.color.black_282626));
        }
        return convertView;
    }

    /**
     * Discount info keyed by card number, read by getView for medium "9" rows and ordinary card
     * rows; while it is null no coupon line is shown.
     */
    private HashMap<String,SalesInfoForQuickPayItem> salesInfoMap;
    /**
     * Holds the child views of one inflated row, so getView looks them up once per view rather
     * than on every bind.
     */
    final class ViewHolder
    {
        ImageView logoImage;// logo
        TextView nameText;// 名称 + （尾号）
        TextView tailText;// 余额
        LinearLayout balanceAbleLay;
        TextView balanceAbleText;
        ImageView arrowImg;
        TextView couponText;
    }
}
