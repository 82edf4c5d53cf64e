/*
 * Feeds a sticky-header list of teams from a list of TeamsNameItem. Each row shows a team name,
 * and tapping it opens ClubNews with that name under the "teamname" extra. Each header shows the
 * item's group name, and rows that return the same header id are grouped under a single header.
 */
package com.velneza.europefootball.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneza.europefootball.ModalClass.TeamsNameItem;
import com.velneza.europefootball.R;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TeamsNameAdapter extends BaseAdapter implements
StickyListHeadersAdapter {

	Activity activity;
	List<TeamsNameItem> teamsNameItems;
	/**
	 * The inflater is static, so each new adapter replaces it for all instances.
	 */
	private static LayoutInflater inflater = null;

	public TeamsNameAdapter(Activity activity, List<TeamsNameItem> teamsNameItems) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.teamsNameItems = teamsNameItems;
	}

	@Override
	public int getCount() {
		return teamsNameItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TeamsNameItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header, parent,
					false);
			holder.text = (TextView) convertView
					.findViewById(R.id.header_text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String headerText = "" + teamsNameItems.get(position).getStrGroupName();
		holder.text.setText(headerText);
		return convertView;

	}

	@Override
	public long getHeaderId(int position) {
		// group by the second character of the group name
		return (int)teamsNameItems.get(position).getStrGroupName().subSequence(1, 2).charAt(0);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = new Holder();
		View rowView;

		// A new row is inflated on every call; convertView is never reused.
		rowView = inflater.inflate(R.layout.teams_namelayout, null);
		holder.teamNametxt = (TextView) rowView.findViewById(R.id.playertxt);

		final String playerdetail = teamsNameItems.get(position).getStrTeamName();
		Log.e("TeamName", "playerdetail:" + playerdetail);

		holder.teamNametxt.setText(playerdetail);
		// The click listener is set on the name TextView, not on the whole row.
		holder.teamNametxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,ClubNews.class);
				final String teamName = playerdetail;
				Log.e("TeamName", "teamName:" + teamName);
						intent.putExtra("teamname", teamName);
				  activity.startActivity(intent);
			}
		});

		return rowView;
	}

	public class Holder {
		TextView teamNametxt;

	}

	class HeaderViewHolder {
		TextView text;
	}

}
