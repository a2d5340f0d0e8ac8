/*
 * Backs the home page grid. Each cell shows a caption and icon from a string map, plus a delete
 * badge whose tap moves the entry off the home page into the list of other functions. The click
 * edits static HomeActivity state in step: it removes the entry from pageNLists and pageNJson,
 * appends it to pageDLists and pageDJson and lowers pageNum, then saves with saveSharedPref and
 * calls notifyDataSetChanged. Positions travel as tags on the badge and the cell so the listener
 * can find the entry and its grid child. Each getView call inflates a new cell without reusing
 * convertView.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.view.DragGridView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomeBodyAdapter extends BaseAdapter {

	public List<Map<String, String>> item;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ViewHolder holder;
	private Map<String, String> itemMap;
	private boolean newHeight=true;

	private DragGridView gridview;
	
	private View views;
	public HomeBodyAdapter(Context _context,List<Map<String, String>> _item,DragGridView _gridview) {
		views=null;
		item = _item;
		context = _context;
		gridview = _gridview;
		mLayoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (item != null && position < getCount()) ? item.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = mLayoutInflater
				.inflate(R.layout.layout_home_body_item, null);
		holder = new ViewHolder();

		holder.item = (LinearLayout) view.findViewById(R.id.body_item_view);
		holder.text = (TextView) view.findViewById(R.id.body_item_text);
		holder.butt = view.findViewById(R.id.body_item_button);
		holder.rview =  view.findViewById(R.id.rightView);
		
		if(newHeight){
			ViewGroup.LayoutParams layoutParamss = holder.item.getLayoutParams();
			// Cells and their right dividers are set to a quarter of HomeActivity.bodyHeight; a
			// bodyHeight of 1000 gives 250 per cell.
			layoutParamss.height = HomeActivity.bodyHeight / 4;
			holder.item.setLayoutParams(layoutParamss);
			
			layoutParamss = holder.rview.getLayoutParams();
			layoutParamss.height = HomeActivity.bodyHeight / 4;
			holder.rview.setLayoutParams(layoutParamss);
			
			if(position==item.size())
			{
			  newHeight=false;
			}
		}
		// onClick turns this tag back into the index used on item, pageNLists and pageNJson.
		holder.butt.setTag(position);
		holder.item.setTag(position);	
	
		// no right divider on the last column of the three-column grid
		if((position+1)%3==0){				
			holder.rview.setVisibility(View.GONE);	
		}else{
			holder.rview.setVisibility(View.VISIBLE);
		}
		
		itemMap = (Map<String, String>) getItem(position);
		holder.butt.setBackgroundResource(R.drawable.del_home);
		
		holder.butt.setOnClickListener(itembuttonclick);
		
		if (itemMap != null) {
			holder.text.setText(itemMap.get("value"));
			// more is the fixed last cell of the main grid: it has no badge to move it away
			if ("more".equals(itemMap.get("key"))) {
				holder.butt.setVisibility(View.INVISIBLE);
			}
			// Because every cell is freshly inflated, a key missing from pictureMap leaves the
			// text without a top icon.
			if (HomeActivity.pictureMap.get(itemMap.get("key")) != null) {
			holder.text.setCompoundDrawablesWithIntrinsicBounds(0,HomeActivity.pictureMap.get(itemMap.get("key")),0,0);
			}
		}

		return view;
	}

	// removes the tapped item from the home page, as long as more than six entries remain
	View.OnClickListener itembuttonclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With 7 entries the removal goes ahead and leaves 6; at 6 or fewer, the
			// R.string.activity_home_a toast is shown and nothing is moved.
			if(HomeActivity.pageNLists.size()>6){
				gridview.setTag(0);
				v.setVisibility(View.GONE);
				int  index=Integer.valueOf(v.getTag().toString());
				int first=gridview.getFirstVisiblePosition();
				// Adapter positions become child indexes by subtracting the first visible
				// position; a tap on position 4 with first visible 0 clears the pressed state of
				// child 4.
				gridview.getChildAt(index-first).findViewById(R.id.body_item_view).setPressed(false);
				// getChildAt returns null when the last cell is off screen, so that cell is only
				// made visible when it is present.
				View lastChild=gridview.getChildAt(item.size()-1-first);
				if(lastChild!=null){
					views =lastChild.findViewById(R.id.body_item_view);
					views.setVisibility(View.VISIBLE);
				}
				// The removed entry is appended to the end of pageDLists; item.get(index) is read
				// before pageNLists.remove(index) changes the list.
				HomeActivity.pageDLists.add(item.get(index));
				HomeActivity.pageNLists.remove(index);
				HomeActivity.pageNum--;
				try {
					// The entry's JSON string is copied to pageDJson before pageNJson is rebuilt
					// without it; a JSONException is only printed, and the move goes on.
					HomeActivity.pageDJson.put(HomeActivity.pageNJson.get(index).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Rebuilding pageNJson from a string list without this index keeps its order
				// matching pageNLists.
				List<String> li=JsonParser.getJsonForArraylist(HomeActivity.pageNJson.toString());
				li.remove(index);
				HomeActivity.pageNJson=JsonParser.getArraylistForJson(li);
				
				// State is saved only after every list and pageNum are updated, and then the grid
				// is redrawn from the adapter.
				HomeActivity.saveSharedPref(context);
				notifyDataSetChanged();
			}else{
				Toast.makeText(context, R.string.activity_home_a, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	private static class ViewHolder {
		LinearLayout item;
		View butt;
		TextView text;
		View rview;
	}
}
