/*
 * Binds a list of games to rows that show an icon, a name and a type|size line, each with a
 * download button. getView reuses row views through a ViewHolder kept in the view's tag, and looks
 * up the layout and child ids by name through ResourceUtil. A click on a row's button either warns
 * that a download is already running or starts DownloadFileService with that row's game.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.down.DownloadFileService;
import com.telmerel.sdk.utils.BitmapHelp;
import com.telmerel.sdk.utils.ImageLoader;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.List;

/**
 * 官方精品
 * 
 */
public class BoutiqueAdapter extends BaseAdapter {

	/**
	 * Games to show; when null, getCount reports 0 and the list stays empty.
	 */
	private List<Gamebean> ls;
	private Context context;
	private ImageLoader imageLoader;

	public BoutiqueAdapter(Context context, List<Gamebean> ls) {
		this.context = context;
		this.ls = ls;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id only matches its game while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up child views only for a new row; a recycled row takes the holder
		// stored in its tag, so the lookups are not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtil
							.getLayoutId(context, "game_list_item"), null);
			holder = new ViewHolder();

			holder.icon = (ImageView) convertView.findViewById(ResourceUtil
					.getId(context, "imv_icon"));
			holder.tv_name = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_name"));
			holder.tv_desc = (TextView) convertView.findViewById(ResourceUtil
					.getId(context, "tv_desc"));
			holder.ratingbar = (RatingBar) convertView.findViewById(ResourceUtil
					.getId(context, "ratingbar"));
			holder.btn = (Button) convertView.findViewById(ResourceUtil
					.getId(context, "down"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final because the anonymous click listener below captures it; each bind sets a fresh
		// listener, so a recycled row always downloads the game it currently shows.
		final Gamebean bean = ls.get(position);
		BitmapHelp.display(context, holder.icon, bean.getGame_img(),
				ResourceUtil.getDrawableId(context, "icon_no"), false);
		holder.tv_name.setText(bean.getGame_name());
		// Joins type and size with a bar, e.g. type "RPG" and size "50M" show as "RPG|50M".
		holder.tv_desc.setText(bean.getGame_type() + "|" + bean.getGame_size());
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the download service is reported as running, the click only shows a toast;
				// otherwise the service is started with this row's game passed as the "bean"
				// extra.
				if(TelephoneUtils.queryService(context, "com.telmerel.sdk.down.DownloadFileService")){
					Utils.toast(context, "已有下载任务,请稍后点击下载");
				}else{
					Utils.toast(context, "开启下载");
					Intent intent = new Intent(context,DownloadFileService.class);
					intent.putExtra("bean", bean);
					context.startService(intent);
				}
				
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView tv_name;
		public TextView tv_desc;
		public RatingBar ratingbar;
		public Button btn;
	}

}
