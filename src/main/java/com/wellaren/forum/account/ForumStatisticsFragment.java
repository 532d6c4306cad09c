/*
 * Shows a forum account's statistics as a list card, chosen by the module id passed in the
 * fragment arguments. onActivityCreated finds the card and empty-text views, hides both and starts
 * a StatisticsLoadTask. In the background the task loads the forum configuration if it is missing,
 * then fetches the statistics. Back on the main thread it turns each non-null count into a
 * labelled row and shows either the card or the empty text, and then fades out the progress bar.
 * The refresh menu item and an activity result with request code 111 start a new load, and
 * statisticsTask always holds the newest task.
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.SessionManager;
import com.wellaren.model.LabelValue;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorReporter;
import com.cricket.training.And.skills.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	protected ApplicationContext appContext;	
	/**
	 * Read from the "ARG_MODULE_ID" argument and used as the key for every session manager call;
	 * Bundle.getLong yields 0 when the key is absent.
	 */
	protected long moduleId;
	/**
	 * Looked up once in onActivityCreated; the background task reads its forumConfig to decide
	 * whether to load the configuration first.
	 */
	private ForumAccount forum;
	private CardViewNative statisticsCard;
	private TextView emptyView;

	/**
	 * The refresh item replaces this task only once it has finished, but an activity result with
	 * code 111 replaces it at once.
	 */
	private StatisticsLoadTask statisticsTask;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Must be set here because onCreateView and every later callback read the theme config and
		// the session manager through it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {	

		// Inflate the layout for the current theme
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}						
	}
	
	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		moduleId = getArguments().getLong("ARG_MODULE_ID");

		forum = appContext.sessionManager.getAccount(moduleId);
		
		// Both views are found through the activity rather than getView(), so their ids must
		// resolve in the activity's hierarchy.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views stay hidden until the first result decides which one to show.
		statisticsCard.setVisibility(View.GONE);
		
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		statisticsTask = new StatisticsLoadTask();
		statisticsTask.execute();
	}

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			// set Refresh icon color
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			// Color.parseColor throws on a malformed colour string; the catch logs it and leaves
			// the icon set by the menu resource.
			int backgroundColor = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
			int foregroundColor = ColorUtils.getContrastColor(backgroundColor);
			// A white contrast colour means the action bar is dark, so the white icon is used; any
			// other contrast colour gets the black icon.
			if (foregroundColor == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorReporter.log(ex);
		}
		
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
    	
        switch(item.getItemId()) {
			case R.id.menu_refresh:
				// Only reload when no load is running
				if (statisticsTask == null || statisticsTask.status == AsyncTaskBase.TaskStatus.FINISHED) {         		
         		statisticsTask = new StatisticsLoadTask();
        		statisticsTask.execute();
				}
				break;    			
			default:
				break;
        }
		
        // The result of super is returned, so the refresh item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Reloads unconditionally, without the running-task check that the refresh item uses.
			case 111:
				statisticsTask = new StatisticsLoadTask();
				statisticsTask.execute();
				break;
			default:
				break;
		}
	}    

	// Loads the forum statistics in the background and fills the card
	private final class StatisticsLoadTask extends AsyncTaskBase {
		
		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null if the view is gone, and the resulting exception is caught
				// and logged so the load still runs.
				final ProgressBar loadingProgressBar = (ProgressBar) getView().findViewById(R.id.progress);
				loadingProgressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorReporter.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {	
			// Runs off the main thread; it yields null when fetchStatistics caught an exception.
			return fetchStatistics();
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// The cast holds because doInBackground only ever returns fetchStatistics's result or
			// null.
			@SuppressWarnings("unchecked")
			final SessionManager.Result<ForumStatistics> r = (SessionManager.Result<ForumStatistics>) result;

			// If the fragment was detached during the load, getString and the views would fail, so
			// nothing is updated, not even the progress bar.
			if (isAdded()) {
				if (r != null && r.success && r.data != null) {
					// Uses the default locale's pattern, so with an English locale a count of
					// 12345 shows as "12,345".
					DecimalFormat formatter = new DecimalFormat();
					List<LabelValue> statistics = new ArrayList<LabelValue>();
					// Each count is optional, and only non-null counts become rows, in this fixed
					// order; if only totalPosts and guestOnline are set, the card has two rows.
					if (r.data.totalThreads != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_threads);
						stat.value = formatter.format(r.data.totalThreads);

						statistics.add(stat);
					}

					if (r.data.totalPosts != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_posts);
						stat.value = formatter.format(r.data.totalPosts);

						statistics.add(stat);
					}

					if (r.data.totalMembers != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_members);
						stat.value = formatter.format(r.data.totalMembers);

						statistics.add(stat);
					}

					if (r.data.activeMembers != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.active_members);
						stat.value = formatter.format(r.data.activeMembers);

						statistics.add(stat);
					}

					if (r.data.totalOnline != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.total_online);
						stat.value = formatter.format(r.data.totalOnline);

						statistics.add(stat);
					}

					if (r.data.guestOnline != null) {
						LabelValue stat = new LabelValue();
						stat.label = getString(R.string.guest_online);
						stat.value = formatter.format(r.data.guestOnline);

						statistics.add(stat);
					}
					

					// A successful response whose counts are all null shows the empty text just
					// like a failure, but without a toast.
					if (statistics.size() > 0) {
						final StatisticsCard card = new StatisticsCard(appContext);
						card.statistics = statistics;
						card.w();
						
			            // The first result attaches the card with setCard; once a card is present,
			            // later results go through a instead.
			            if (statisticsCard.getCard() == null) {
			            	statisticsCard.setCard(card);
			            } else {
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

					// The toast appears only for a non-empty message; a null result from a caught
					// exception shows the empty text silently.
					if (r != null && r.message != null && r.message.length() > 0) {
						String message = r.message;
						Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				
                try {
                    // The bar is not hidden directly: it fades out, and HideProgressListener sets
                    // it to GONE when the animation ends.
                    if (getView() != null) {
                        final ProgressBar loadingProgress = (ProgressBar) getView().findViewById(R.id.progress);
                        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new HideProgressListener(loadingProgress));
                        loadingProgress.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ErrorReporter.log(ex);
                }

			}
		}

		@Override
		protected final void onCancelled() {
		}

		private SessionManager.Result<ForumStatistics> fetchStatistics() {
			try {
				// Load the forum configuration first if it is missing
				if (forum.forumConfig == null) {
					appContext.sessionManager.loadForumConfig(moduleId);
				}				
				// This result is the one onPostExecute casts and unpacks.
				return appContext.sessionManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorReporter.log(ex);
			}

			return null;
		}
	}
	
	/**
	 * The fragment assigns statistics right after construction and before calling w(); c()
	 * iterates that list, so it must be set before rows are built.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		public StatisticsCard(Context context) {
			super(context);
		}
		
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;
		List<LabelValue> statistics;

		//Add a header
		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			StatisticsHeaderCard header=new StatisticsHeaderCard(v);
			// The header title is always the statistics string resource.
			header.A=getString(R.string.statistics);            
			
			return header;
		}

		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;
			
            public StatisticsHeaderCard(final Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

            @Override
            public final void a(final View view) {
                if (view == null)
                    return;

                final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    // With a null or empty imageUrl the icon view is hidden instead of loading an
                    // image.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        try {
							// Passing the old controller lets Fresco reuse it when the header view
							// is bound again.
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
									.setOldController(imageView.getController()).build());
                        } catch (Exception ex) {
                            ErrorReporter.log(ex);
                        }
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }

                final TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
                if (titleTextView != null) {
                    titleTextView.setText(A);
                    // The title colour follows the same "DARK" check that picks the fragment and
                    // item layouts.
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
		};

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Rows are rebuilt from statistics on each call, one per entry, in list order, and
			// every row gets the same icon.
			rows= new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			
			for (LabelValue stat : statistics) {
				StatisticsRowItem row=new StatisticsRowItem(this);
				row.label=stat.label;
				row.value=stat.value;
				row.iconRes =R.drawable.ic_view_list_grey600_18dp;
	            rows.add(row);
			}
			
			return rows;
		}

		public final class StatisticsRowItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			
			public StatisticsRowItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
				super(parentCard);
				
				// Tapping a row toasts its full value, which shows what the row may have cut
				// short.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(final it.gmariotti.cardslib.library.prototypes.a_2.c_2 item) {
						StatisticsRowItem row = (StatisticsRowItem) item;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}			
				});
				
			}
		}
	
		@Override
		protected final void b() {
			a(false);
		}

		@Override
		public final int d() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 row, View convertView) {
			// Views are looked up on convertView on every bind, with no cached holder.
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

			StatisticsRowItem r = (StatisticsRowItem) row;
			
			// label
			label.setText(r.label);

			// value
			if (r.value.length() > 20) {
				value.setText(r.value.substring(0, 19) + "...");
			} else {
				value.setText(r.value);
			}
			
			// icon
			icon.setImageResource(r.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return convertView;
		}
	};
	
    /**
     * Holds the bar passed in so that only the end of the fade changes its visibility; the start
     * and repeat callbacks do nothing.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(final ProgressBar bar) {
            this.progressBar = bar;
        }

        @Override
        public final void onAnimationStart(final Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            // Without this the bar would show again once the fade-out ends, since the animation
            // does not change the view's visibility.
            this.progressBar.setVisibility(View.GONE);
        }
    }	
}
