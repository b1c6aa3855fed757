/*
 * Shows a forum module's statistics in a card. After the activity is created, a background task
 * fetches statistics for the module id taken from the fragment arguments, turns each non-null
 * count into a labelled, number-formatted row, and then shows either the card or an empty view.
 * StatisticsCard builds its rows from an items list that is set before w() is called,
 * StatisticsCardHeader themes the title, and StatisticsRow toasts its full value when clicked. The
 * refresh menu item and a result with request code 111 start a new load, with a progress bar shown
 * before each load and faded out afterwards. The DARK or light setting chooses layouts and colours
 * throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.model.StatisticItem;
import com.wellaren.model.forum.ForumModuleInfo;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.service.ForumService.ServiceResult;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.task.BaseAsyncTask.AsyncTaskState;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.muhammad.programs.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	private CardViewNative statisticsCard;

	private TextView emptyView;
	protected ApplicationContext appContext;
	protected long moduleId;
	private ForumModuleInfo moduleData;
	/**
	 * Holds the most recent task so that refresh can check its state before starting another load.
	 */
	private StatisticsLoadTask loadTask;

	/**
	 * Card that lists the forum statistics as rows.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * c() iterates this list directly, so it must be assigned before the card builds its rows.
		 * onPostExecute sets it right after construction and before calling w().
		 */
		List<StatisticItem> items;

		public StatisticsCard(final Context context) {
			super(context);
		}

		/**
		 * Builds the header of the card.
		 */
		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// The header's A field gets the statistics title string, which the header's a(View)
			// later writes into the title view.
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

		public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public StatisticsCardHeader(final Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// A null view leaves the header untouched.
				if (view == null) {
					return;
				}

				// Set image
				SimpleDraweeView thumbnail = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (thumbnail != null) {
					// A null or empty iconUrl hides the thumbnail. Otherwise the image is loaded
					// through Fresco with autoplay off, reusing the old controller. A parse or
					// build failure is only logged, so the title below is still set.
					if (TextUtils.isEmpty(iconUrl)) {
						thumbnail.setVisibility(View.GONE);
					} else {
						try {
							thumbnail.setController(Fresco
									.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(iconUrl))
											.build())
									.setAutoPlayAnimations(false)
									.setOldController(thumbnail.getController())
									.build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				// Set title
				TextView title = (TextView) view
						.findViewById(R.id.card_header_title);
				if (title != null) {
					title.setText(this.A);
					// The title colour follows the theme: dark-theme colour when the primary
					// background is DARK, light-theme colour otherwise.
					if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
						title.setTextColor(appContext.getResources().getColor(
								R.color.theme_dark_title));
					} else {
						title.setTextColor(appContext.getResources().getColor(
								R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);

				// Clicking a row casts it back to StatisticsRow and toasts its full value, so
				// values shortened in the list can still be read.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
						StatisticsRow row = (StatisticsRow) listObject;
						Toast.makeText(appContext, row.value,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			// Builds one row per item, keeping the order of the items list, and gives every row
			// the same list icon.
			for (StatisticItem item : items) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;

				rows.add(row);
			}

			return rows;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			StatisticsRow row = (StatisticsRow) listObject;
			labelView.setText(row.label);
			// Limit max length
			if (row.value.length() > 20) {
				valueView.setText(row.value.substring(0,
						19)
						+ "...");
			} else {
				valueView.setText(row.value);
			}

			iconView.setImageResource(row.iconRes);
			// Tints the row icon with a blue of alpha 200 out of 255.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int d() {
			// Row layout matches the theme, as the fragment's root layout does.
			return appContext.configManager.config.PrimaryBgColor.equals("DARK") ? R.layout.forum_statistics_cardwithlist_item_dark
					: R.layout.forum_statistics_cardwithlist_item_light;
		}

	}

	/**
	 * Called when the fragment is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add this set true to use option menu
		setHasOptionsMenu(true);
		// The application context is cached here because config and forum service lookups across
		// the fragment and its inner classes go through it.
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		// Inflated without a parent, so the root layout parameters of the chosen layout are not
		// applied from a container.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The module id comes from the fragment arguments. moduleData is looked up once here and
		// read later by loadStatistics.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		moduleData = appContext.forumService.getModuleInfo(moduleId);

		statisticsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_statistics_stats);
		// The card and the empty view both stay hidden until the first result decides which one to
		// show.
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu items for use in the action bar
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			// The action bar colour string is parsed to choose the refresh icon: white when
			// getLightness returns -1, black otherwise. A bad colour string is logged and leaves
			// the menu's default icon.
			int lightness = ColorUtils.getLightness(Color
					.parseColor(appContext.configManager.config.ActionBarBgColor));
			if (lightness == -1) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A new load starts only when no task exists or the last one has finished, so
				// repeated taps never run overlapping loads.
				if (loadTask == null || loadTask.state == AsyncTaskState.FINISHED) {
					loadTask = new StatisticsLoadTask();
					loadTask.execute();
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (requestCode == 111) {
			// This path does not check the state of the current task before starting a new one.
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	final class HideOnEndListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideOnEndListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// An animation does not change the view's visibility by itself, so without this the
			// progress bar would show again once the fade ends.
			progressBar.setVisibility(View.GONE);
		}
	}

	private final class StatisticsLoadTask extends BaseAsyncTask {

		@Override
		protected Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<ForumStatistics> res = (ServiceResult<ForumStatistics>) result;

			// Check if fragment is added to activity
			if (isAdded() == false) {
				return;
			}

			if (res != null && res.success && res.data != null) {

				// The default-locale DecimalFormat groups digits; in an English locale 1234567
				// becomes "1,234,567".
				DecimalFormat format = new DecimalFormat();
				List<StatisticItem> items = new ArrayList<StatisticItem>();

				if (res.data.totalThreads != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_threads);
					item.value = format.format(res.data.totalThreads);

					items.add(item);
				}

				if (res.data.totalPosts != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_posts);
					item.value = format.format(res.data.totalPosts);

					items.add(item);
				}

				if (res.data.totalMembers != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_members);
					item.value = format.format(res.data.totalMembers);

					items.add(item);
				}

				if (res.data.activeMembers != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.active_members);
					item.value = format.format(res.data.activeMembers);

					items.add(item);
				}

				if (res.data.totalOnline != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.total_online);
					item.value = format.format(res.data.totalOnline);

					items.add(item);
				}

				if (res.data.guestOnline != null) {
					StatisticItem item = new StatisticItem();
					item.label = getString(R.string.guest_online);
					item.value = format.format(res.data.guestOnline);

					items.add(item);
				}

				// Only non-null counts become rows. If all six are null, the empty view is shown
				// even though the request succeeded.
				if (items.size() > 0) {
					StatisticsCard card = new StatisticsCard(appContext);
					card.items = items;
					card.w();

					// The first load sets the card directly. Later refreshes pass the new card to
					// a(card) on the view that already holds one.
					if(statisticsCard.getCard()==null){
						statisticsCard.setCard(card);
					}else{
						statisticsCard.a(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// On failure a toast appears only for a non-empty message. A null result, produced
				// when loadStatistics caught an exception, shows just the empty view.
				if (res != null && res.message != null && res.message.length() > 0) {
					Toast.makeText(getActivity(), res.message, Toast.LENGTH_LONG).show();
				}
			}

			try {
				// Fades out the progress bar, and the listener hides it at the end. Any exception
				// is logged so the result shown above stays in place.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(
							R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.fade_out_fast);
					anim.setAnimationListener(new HideOnEndListener(progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPreExecute() {
			// getView can be null here, and the resulting exception is only logged, so the load
			// still runs without a visible progress bar.
			try {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		private ServiceResult<ForumStatistics> loadStatistics() {
			ServiceResult<ForumStatistics> res = null;

			try {
				// Module info is loaded first when it is missing, before the statistics are
				// requested. Any exception is logged and null is returned, which onPostExecute
				// handles as a failure.
				if (moduleData.forumInfo == null) {
					appContext.forumService.loadModuleInfo(moduleId);
				}

				res = appContext.forumService.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return res;
		}
	}
}
