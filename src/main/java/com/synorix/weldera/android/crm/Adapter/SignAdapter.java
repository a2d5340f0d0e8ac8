/*
 * Renders sign-in records as a vertical timeline. Each row shows a date, an address and content
 * text in which customer names marked as #name# become clickable links. getView picks the timeline
 * icon and connector line from the row's place in the list, and shows a photo button when
 * "photosize" is above zero. The photo button opens SignPicturesActivity through signImgOnclick,
 * using the position kept in its tag. The address opens MapActivity from an "x,y" string kept in
 * the address view's tag. setSignContent builds the linked text: NameInfo splits the packed
 * customer names and ids, and SignTextInfo cuts the content around each #name# marker.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.MapActivity;
import com.synorix.weldera.android.crm.activity.sign.SignPicturesActivity;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.utils.MyClickableSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignAdapter extends BaseAdapter {


    /**
     * Each map is read for photosize, signDate, signContent, signAddress, signXpoint, signYpoint,
     * id and the three customer keys.
     */
    public List<Map<String, String>> item;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private ViewHolder holder;
    private View nullView;
    /**
     * Shared by getView and signImgOnclick. Each call overwrites it, so it only holds the map most
     * recently bound or clicked.
     */
    private Map<String, String> itemMap;


    /**
     * pHeight sets the pixel height of the placeholder's nullList child, whose parent must be a
     * LinearLayout for the cast to work.
     */
    public SignAdapter(Context context, List<Map<String, String>> item, int pHeight) {
        this.item = item;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(this.context);
        nullView = mLayoutInflater.inflate(R.layout.layout_list_null, null);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nullView.findViewById(R.id.nullList).getLayoutParams();
        lp.height = pHeight;
        nullView.findViewById(R.id.nullList).setLayoutParams(lp);
    }

    @Override
    public int getCount() {
        return item != null ? item.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return item != null && position < getCount() ? item.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViews = convertView;
        // A null map, from a null list or an index past the end, returns the shared placeholder
        // before any row is inflated.
        itemMap = (Map<String, String>) getItem(position);
        if (itemMap == null) {
            return nullView;
        }

        if (convertViews == null) {
            convertViews = mLayoutInflater.inflate(R.layout.layout_sign_info_item, null);
            holder = new ViewHolder();
            holder.signContent = (TextView) convertViews.findViewById(R.id.text);
            holder.signAddress = (TextView) convertViews.findViewById(R.id.ress);
            holder.signDate = (TextView) convertViews.findViewById(R.id.time);
            holder.signImg = (ImageView) convertViews.findViewById(R.id.sign_img);
            holder.signTime = (ImageView) convertViews.findViewById(R.id.sign_time);
            convertViews.setTag(holder);
        } else {
            holder = (ViewHolder) convertViews.getTag();
            // The placeholder comes back with no holder tag, so a fresh row layout is inflated in
            // its place.
            if (holder == null) {
                convertViews = mLayoutInflater.inflate(R.layout.layout_sign_info_item, null);
                holder = new ViewHolder();
                holder.signContent = (TextView) convertViews.findViewById(R.id.text);
                holder.signAddress = (TextView) convertViews.findViewById(R.id.ress);
                holder.signDate = (TextView) convertViews.findViewById(R.id.time);
                holder.signImg = (ImageView) convertViews.findViewById(R.id.sign_img);
                holder.signTime = (ImageView) convertViews.findViewById(R.id.sign_time);
                convertViews.setTag(holder);
            }
        }
        // The connector line below the last row is made transparent, so the timeline ends at the
        // final entry.
        if (position + 1 == item.size()) {
            convertViews.findViewById(R.id.zhou).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else {
            convertViews.findViewById(R.id.zhou).setBackgroundResource(R.drawable.record_zhou);
        }
        // Position 0 is tested first, so a single-row list uses the first-row icon rather than the
        // last-row one.
        if (position == 0) {
            holder.signTime.setImageResource(R.drawable.sign_time_1);
        } else if (position == item.size() - 1) {
            holder.signTime.setImageResource(R.drawable.sign_time_3);
        } else {
            holder.signTime.setImageResource(R.drawable.sign_time_2);
        }
        if (itemMap != null) {
            // photosize must be an integer string; null or non-numeric text makes parseInt throw
            // NumberFormatException. The tag stores the position for signImgOnclick.
            if (Integer.parseInt(itemMap.get("photosize")) > 0) {
                holder.signImg.setTag(position);
                holder.signImg.setVisibility(View.VISIBLE);
                holder.signImg.setOnClickListener(signImgOnclick);
            } else {
                holder.signImg.setVisibility(View.GONE);
            }
            holder.signDate.setText(DateUtil.getTime(itemMap.get("signDate")));
            setSignContent(holder.signContent, itemMap);
            // The location icon is applied on every bind, because the row view may have been
            // recycled.
            holder.signAddress.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.location_a), null, null, null);
            // Only an empty string counts as no address. The row then shows a fixed no-location
            // message, its tag becomes "0", and the click listener is removed so a recycled row
            // cannot keep an old one. A null address takes the else branch.
            if ("".equals(itemMap.get("signAddress"))) {
                holder.signAddress.setText("没有记录位置信息");
                holder.signAddress.setTag("0");
                holder.signAddress.setOnClickListener(null);
            } else {
                holder.signAddress.setText(itemMap.get("signAddress"));
                // Missing coordinates become the text "null" here, for example "null,null".
                holder.signAddress.setTag(itemMap.get("signXpoint") + "," + itemMap.get("signYpoint"));
                holder.signAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is split at the first comma: the part before becomes signXpoint
                        // and the part after becomes signYpoint. With "null,null", Double.valueOf
                        // throws NumberFormatException and the click does nothing.
                        if (!v.getTag().toString().equals("0")) {
                            Bundle bundle = new Bundle();
                            String position = v.getTag().toString();
                            if (position != null && !position.equals("")) {
                                try {
                                    bundle.putDouble("signXpoint", Double.valueOf(position.substring(0, position.indexOf(","))));
                                    bundle.putDouble("signYpoint", Double.valueOf(position.substring(position.indexOf(",") + 1, position.length())));
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                Intent intent = new Intent(context, MapActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
        return convertViews;
    }

    //给签到内容设置文本
    private void setSignContent(TextView textview, Map<String, String> itemmap) {
        // Clears text left by a recycled row, because the content is built with append calls
        // below.
        textview.setText("");
        String SignContent = itemmap.get("signContent");
        String customerNameNums = itemmap.get("customerNameNums");
        String customername = itemmap.get("customerNames");
        String customerids = itemmap.get("customerIDs");
        List<Map<String, String>> signContent;
        List<String> signText;
        // Without the customerNameNums entry, the content is shown as plain text with no links.
        if (customerNameNums == null || customerNameNums.length() == 0) {
            textview.setText(SignContent);
        } else {
            signContent = NameInfo(customerNameNums, customername, customerids);
            signText = SignTextInfo(signContent, SignContent);
            for (int i = 0; i < signText.size(); i++) {

                // j works as a found flag, and count holds the index of the matching customer
                // entry.
                int j = 0;

                int count = -1;
                for (int k = 0; k < signContent.size(); k++) {
                    if (signText.get(i).equals("#" + signContent.get(k).get("name") + "#")) {
                        j++;
                        count = k;
                        break;
                    }
                }

                if (j > 0) {
                    SpannableString span = new SpannableString(signText.get(i));
                    ClickableSpan clickableSpan = new MyClickableSpan(signContent.get(count).get("id"), context);
                    // Removing the matched entry makes a repeated name link to the next entry with
                    // that name, in order.
                    signContent.remove(count);
                    span.setSpan(clickableSpan, 0, signText.get(i).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    textview.append(span);
                } else {
                    textview.append(signText.get(i));
                }
            }
            // Without a LinkMovementMethod, the TextView would not forward taps to the
            // ClickableSpans.
            textview.setMovementMethod(LinkMovementMethod.getInstance());//有移动响应
        }
    }

    /**
     * Cuts the names string using the comma-separated lengths in nums, assuming a single separator
     * character between names. Example: nums "2,3", names "AB,CDE" and ids "7,9". Step 0 takes
     * "AB" and leaves ",CDE". Step 1 skips one character, takes "CDE" and leaves "". The result is
     * [{name AB, id 7}, {name CDE, id 9}]. ids needs at least as many parts as nums, otherwise
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    private List<Map<String, String>> NameInfo(String nums, String names, String ids) {
        List<Map<String, String>> signAddressInfo = new ArrayList<Map<String, String>>();
        String[] customerNameNums = nums.split(",");
        String[] customerIDS = ids.split(",");
        for (int i = 0; i < customerNameNums.length; i++) {
            Map<String, String> signInfo = new HashMap<String, String>();
            if (i == 0) {
                String name = names.substring(0, Integer.valueOf(customerNameNums[i]));
                names = names.substring(name.length(), names.length());
                signInfo.put("name", name);
                signInfo.put("id", customerIDS[i]);
                signAddressInfo.add(signInfo);
            } else {
                String name = names.substring(1, Integer.valueOf(customerNameNums[i]) + 1);
                names = names.substring(name.length() + 1, names.length());
                signInfo.put("name", name);
                signInfo.put("id", customerIDS[i]);
                signAddressInfo.add(signInfo);
            }
        }
        return signAddressInfo;
    }

    /**
     * Splits the content into alternating plain pieces and #name# markers, searching forward from
     * the end of the last marker. Example: "Met #AB# and #CDE# today" with names AB and CDE gives
     * "Met ", "#AB#", " and ", "#CDE#" and " today". After "#AB#", begin is 8. When the list holds
     * one name, i is 0 and also the last index, so the last-index branch runs with begin at 0.
     */
    private List<String> SignTextInfo(List<Map<String, String>> infos, String SignContent) {
        List<String> signText = new ArrayList<String>();
        int begin = 0;
        for (int i = 0; i < infos.size(); i++) {
            String name = "#" + infos.get(i).get("name") + "#";
            try {
                // Only the last name also adds the tail of the text after its marker.
                if (i == infos.size() - 1) {
                    signText.add(SignContent.substring(begin, SignContent.indexOf(name, begin)));
                    signText.add(SignContent.substring(SignContent.indexOf(name, begin), SignContent.indexOf(name, begin) + name.length()));
                    begin = SignContent.indexOf(name, begin) + name.length();
                    signText.add(SignContent.substring(begin, SignContent.length()));
                } else {
                    if (i == 0) {
                        signText.add(SignContent.substring(0, SignContent.indexOf(name)));
                        signText.add(SignContent.substring(SignContent.indexOf(name), SignContent.indexOf(name) + name.length()));
                        begin = SignContent.indexOf(name) + name.length();
                    } else {
                        signText.add(SignContent.substring(begin, SignContent.indexOf(name, begin)));
                        signText.add(SignContent.substring(SignContent.indexOf(name, begin), SignContent.indexOf(name, begin) + name.length()));
                        begin = SignContent.indexOf(name, begin) + name.length();
                    }
                }
            } catch (Exception e) {
                // A marker that is not found makes indexOf return -1 and substring throw. The
                // untouched rest from begin is added as plain text and the loop stops, so later
                // names are not linked.
                signText.add(SignContent.substring(begin));
                break;
            }

        }

        return signText;
    }

    private View.OnClickListener signImgOnclick = new View.OnClickListener() {

        @Override

        public void onClick(View v) {
            // The photo view's tag holds the row position set in getView. The map is looked up
            // again here instead of using the value left in itemMap from the last bind.
            itemMap = (Map<String, String>) getItem(Integer.parseInt(v.getTag().toString()));
            Intent signpic = new Intent(context, SignPicturesActivity.class);
            signpic.putExtra("signId", itemMap.get("id"));
            signpic.putExtra("photosize", Integer.parseInt(itemMap.get("photosize")));
            context.startActivity(signpic);

        }

    };

    private static class ViewHolder {
        ImageView signImg;
        TextView signContent;
        TextView signDate;
        TextView signAddress;
        ImageView signTime;
    }

}
