/*
 * Shows the user's playlists in one ListView in two forms: a read-only list built by
 * createSongAdapter and an editable list built by createPlaylistAdapter, whose rows can be deleted
 * or renamed. Toggling edit mode switches between the two by replacing the adapter. Both forms
 * read names from PlaylistManager and per-name counts from PlaylistStore. Tapping a row either
 * adds the pending song to that playlist and pops the back stack, or opens that playlist's
 * contents. New and renamed names are entered in InputDialog, or in ErrorDialog in input mode when
 * AppFlags.customLayout is set. setPlaylistMode must be called before onCreateView, because
 * initView reads playlistMode.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import config.AppFlags;
import config.ThemeColors;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.ResUtils;
import com.galsaza.NAXA.R;
import com.galsaza.action.PlaylistManager;
import com.galsaza.action.PlaylistStore;
import com.galsaza.action.theme.event.ThemeEvent;
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.PlaylistAdapter;
import com.galsaza.adapter.SongAdapter;
import com.galsaza.model.PendingSong;
import com.galsaza.model.PlaylistItem;
import com.galsaza.model.SongItem;
import com.galsaza.model.local.EventType;
import com.galsaza.model.local.MusicEvent;
import com.galsaza.model.source.SourceSelector;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.ErrorDialog;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.pagesmsccontent.ContentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragTabMyLocalFolder extends FragTabLocBase {

	View rootView;
	ListView listView;
	TextView titleView;
	View headerView;
	Button backButton;
	Button moreButton;
	
	TextView playlistLabel;
	RelativeLayout emptyLayout;
	ImageView emptyImage;
	TextView emptyTextView, emptyTipView;
	Drawable emptyDrawable;

	/**
	 * The editable adapter shows this list, and the new-playlist dialogs append to it. It stays
	 * null until createPlaylistAdapter runs, or until createSongAdapter runs in playlist mode.
	 */
	List<PlaylistItem> items = null;
	PlaylistManager playlistManager;
	PlaylistStore playlistStore;
	InputDialog inputDialog;

	/**
	 * Created only when AppFlags.customLayout is set, which is the only case where
	 * showPlaylistNameDialog is called.
	 */
	ErrorDialog optionsPopup;
	/**
	 * Swaps the header buttons' roles: the more button creates a playlist and the back button pops
	 * the back stack.
	 */
	boolean playlistMode;
	/**
	 * True while the editable playlist adapter is installed; row taps are ignored in that state.
	 */
	boolean editing;

	String title = "";
	final boolean selectable = false;
	/**
	 * When true, a row tap adds pendingSong to the tapped playlist instead of opening it.
	 */
	private boolean addingSongs;
	private PendingSong pendingSong;

	private Resources resources = null;

	/**
	 * Created in the constructor, so posted runnables run on the looper of the thread that built
	 * the fragment.
	 */
	private Handler handler;

	public FragTabMyLocalFolder() {
		editing = false;
		addingSongs = false;
		handler = new Handler();
	}

	public void setAddingSongs(boolean addingSongs) {
		this.addingSongs = addingSongs;
	}

	public void setPlaylistMode(boolean playlistMode) {
		this.playlistMode = playlistMode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so they exist before onCreateView runs initView, whose showSongList reads
		// both.
		playlistManager = new PlaylistManager();
		playlistStore = new PlaylistStore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.frag_menu_mymusic, null);
		// Order matters: initView finds the views and installs the first adapter, bindSlots
		// attaches listeners to those views, and initUtils themes them.
		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
		listView = (ListView) rootView.findViewById(R.id.vlist);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		playlistLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
		emptyImage = (ImageView) rootView.findViewById(R.id.img_empty);
		emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
		emptyTipView = (TextView) rootView.findViewById(R.id.emtpy_textview_tip2);

		playlistLabel.setText(ResUtils.getString("content_No_Playlist"));
		emptyDrawable = ResUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_mymusic_008_an");
		emptyTextView.setText(ResUtils.getString("mymusic_You_didn_t_create_playlist_yet"));
		emptyTextView.setTextColor(ThemeColors.contentTextColor);
		// The localized "Edit" word inside the tip is wrapped in a font tag of the highlight
		// colour, so a tip such as "Tap Edit to add" renders "Edit" coloured. The colour is
		// highlightColor first, then customHighlight, otherwise themeColor.
		String strContent = playlistMode ? ColorUtils.getPlaylistEmptyTip() : ColorUtils.getEmptyTip();
		String strText = "";
		if (!StringUtils.isEmpty(strContent)) {
			int color;
			if (AppFlags.highlightTheme) {
				color = ThemeColors.highlightColor;
			} else if (AppFlags.customLayout) {
				color = ThemeColors.customHighlight;
			} else {
				color = ThemeColors.themeColor;
			}

			String colorString = ColorUtils.toColorString(color);
			strText = strContent.replaceAll(ResUtils.getString("mymusic_Edit"), "<font color='" + colorString + "'>" + ResUtils.getString("mymusic_Edit") + "</font>");
		}
		// When the tip is empty, strText stays "" and the tip view shows nothing.
		emptyTipView.setText(Html.fromHtml(strText, ColorUtils.getImageGetter(getActivity()), null));
		titleView.setSingleLine(false);
		// This heading replaces any title passed to setTitle.
		title = ResUtils.getString("mymusic_My_Playlists");
		titleView.setText(title.toUpperCase());
		inputDialog = new InputDialog(getActivity());
		if (AppFlags.customLayout) {
			optionsPopup = new ErrorDialog(getActivity());
		}
		editing = false;
		backButton.setBackgroundResource(0);
		moreButton.setText(ResUtils.getString("mymusic_Edit"));

		initPageView(rootView);
		moreButton.setBackground(null);

		// The first list is always the read-only form; building it also sets the empty layout from
		// the number of names.
		updateHeaderButtons();
		showSongList();
	}

	@Override
	public void bindSlots() {

		bindListViewOnScrollListener(listView);

		// In playlist mode this button creates a playlist; otherwise it enters or leaves edit
		// mode.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playlistMode) {
					handleBackOrNewPlaylist();
					return;
				}

				toggleEditMode();
			}
		});

		// Outside playlist mode this goes through handleBackOrNewPlaylist. That pops the stack
		// when not editing, and opens the new-list dialog when editing, because the button then
		// shows the add icon.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playlistMode) {
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					handleBackOrNewPlaylist();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The name is read from whichever adapter is installed, with position used
				// directly as the index into its item list.
				ListAdapter adp = listView.getAdapter();
				String item = null;
				if (adp instanceof SongAdapter) {
					SongItem si = (SongItem) ((SongAdapter) adp).getItems().get(position);
					item = si.name;
				} else if (adp instanceof PlaylistAdapter) {
					PlaylistItem p = (PlaylistItem) ((PlaylistAdapter) adp).getItems().get(position);
					item = p.name;
				}

				// With no pendingSong set, a tap in adding mode does nothing. For a duplicate, a
				// toast is shown but the page still closes.
				if (addingSongs) {
					if (pendingSong != null) {
						if (!playlistStore.contains(pendingSong, item)) {
							playlistStore.add(pendingSong, item);
							WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("mymusic_Added_successfully"));
							SourceSelector.getInstance().refresh();
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("content_This_song_already_exists"));

							getActivity().getSupportFragmentManager().popBackStack();
						}
					}
				} else {
					if (editing) {
						return;
					}
					// A null item means neither known adapter was installed.
					if (item == null) {
						return;
					}

					// The playlist name is used as the title, the playlist name and the folder
					// name of the opened page. Nothing opens if the fragment is detached.
					FragTabMusicFolderList frag = new FragTabMusicFolderList();
					if (getActivity() != null) {
						frag.setTitle(item);
						frag.setPlaylistName(item);
						frag.setFolderName(item);
						ContentNavigator.showFragment(getActivity(), R.id.vfrag, frag, true);
					}
				}
			}
		});

	}

	/**
	 * Flips the flag first, then rebuilds the list for the new state. Leaving edit mode restores
	 * the tinted back arrow and the "Edit" label. Entering edit mode shows the add icon on the
	 * back button and "Done" on the more button.
	 */
	private void toggleEditMode() {
		editing = !editing;

		if (!editing) {
			showSongList();
			// The background is cleared first, so if tinting returns null the button is left
			// without a background.
			backButton.setBackgroundResource(0);
			moreButton.setText(ResUtils.getString("mymusic_Edit"));
			Drawable d_back = ResUtils.wrap(resources.getDrawable(R.drawable.select_icon_menu_back));
			d_back = ResUtils.tint(d_back, ResUtils.colorList(ThemeColors.pressedColor, ThemeColors.normalColor));
			if (d_back != null) {
				backButton.setBackground(d_back);
			}
		} else {
			showPlaylistList();

			Drawable d_forward = ResUtils.wrap(resources.getDrawable(R.drawable.select_icon_mymusic_edit_add));
			d_forward = ResUtils.tint(d_forward, ResUtils.colorList(ThemeColors.pressedColor, ThemeColors.normalColor));
			if (d_forward != null) {
				backButton.setBackground(d_forward);
			}
			moreButton.setText(ResUtils.getString("mymusic_Done"));
		}
	}

	private void handleBackOrNewPlaylist() {
		// Outside playlist mode and edit mode this is a plain back action: it refreshes the source
		// selection and leaves.
		if (!playlistMode && !editing) {
			SourceSelector.getInstance().refresh();
			getActivity().getSupportFragmentManager().popBackStack();
			return;
		}

		if (AppFlags.customLayout) {
			showPlaylistNameDialog(true, null, null, 0);
			return;
		}

		inputDialog.setTitle(ResUtils.getString("mymusic_New_List"));
		inputDialog.setCancelText(ResUtils.getString("mymusic_Cancel"));
		inputDialog.setConfirmText(ResUtils.getString("mymusic_Confirm"));
		inputDialog.setText("");
		inputDialog.setListener(new InputDialog.Listener() {
			@Override
			public void onConfirm(Dialog dialog, String text) {
				// An empty name shows a toast and leaves the dialog open. A name that already
				// exists does the same.
				if (StringUtils.isEmpty(text)) {
					WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("mymusic_The_name_of_new_list_is_empty_"));
				} else {

					// The new name gets a row with count 0. In playlist mode the song adapter is
					// installed, otherwise the editable adapter is, so the cast follows
					// playlistMode.
					if (text.length() > 0 && !playlistManager.contains(text)) {
						playlistManager.add(text);
						items.add(new PlaylistItem(text, 0));

						if (playlistMode) {
							((SongAdapter) listView.getAdapter()).notifyDataSetChanged();
						} else {
							((PlaylistAdapter) listView.getAdapter()).notifyDataSetChanged();
						}
						dialog.dismiss();
						setEmptyVisible(items.size() > 0 ? false : true);
					} else {
						WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("mymusic_List_name_already_exists"));
					}
					// The song adapter does not read items, so in playlist mode the list is
					// rebuilt from PlaylistManager to show the new name. This also runs when the
					// name was rejected.
					if (playlistMode) {
						showSongList();
					}
				}
			}
		});
		inputDialog.show();

	}

	@Override
	public void initUtils() {
		applyTheme();
	}

	private void updateHeaderButtons() {

		// Only playlist mode changes anything: the more button becomes a text-less add icon and
		// both header buttons are shown.
		if (playlistMode) {
			emptyTextView.setText(ResUtils.getString("content_No_Playlist"));

			Drawable d_forward = ResUtils.wrap(resources.getDrawable(R.drawable.select_icon_mymusic_edit_add));
			d_forward = ResUtils.tint(d_forward, ResUtils.colorList(ThemeColors.pressedColor, ThemeColors.normalColor));
			if (d_forward != null) {
				moreButton.setBackground(d_forward);
			}

			moreButton.setText("");
			moreButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			return;
		}
	}

	// 主题色还原
	private void applyTheme() {
		// The empty icon is tinted with themeColor when tintEmptyIcon is set, and with normalColor
		// otherwise.
		if (emptyDrawable != null) {
			int color = ThemeColors.normalColor;
			int parentColor = AppFlags.tintEmptyIcon ? ThemeColors.themeColor : color;
			Drawable d = ResUtils.tintDrawable(WAApplication.instance, emptyDrawable, parentColor);
			if (d != null && emptyImage != null) {
				emptyImage.setImageDrawable(d);
			}
		}
		rootView.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
		// The three branches are exclusive. Under tintTheme with highlightTheme, the tinted
		// drawable set above is replaced by a tinted bitmap.
		if (AppFlags.tintTheme) {
			emptyTextView.setTextColor(ThemeColors.themeColor);
			if (AppFlags.highlightTheme) {
				Bitmap bmp = ResUtils.tintBitmap(WAApplication.instance, emptyDrawable, ThemeColors.themeColor);
				if (bmp != null && emptyImage != null) {
					emptyImage.setImageBitmap(bmp);
				}

			}
		} else if (AppFlags.customLayout) {
			titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			titleView.setLines(1);
			// Pixel units are used so the dimension resources apply without further scaling.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
			emptyTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
			headerView.setBackgroundColor(ThemeColors.headerBackground);
			rootView.setBackgroundColor(ThemeColors.pageBackground);
		} else {
			playlistLabel.setTextColor(ThemeColors.contentTextColor);
		}
	}

	private SongAdapter createSongAdapter() {
		// In playlist mode items is reset to an empty list so the new-playlist dialogs have a list
		// to append to. Otherwise items keeps what the last editable adapter left.
		if (playlistMode) {

			items = new ArrayList<PlaylistItem>();
		}

		List<SongItem> tmp = new ArrayList<SongItem>();
		List<String> titles = playlistManager.getNames();
		// One row per stored name, with a fixed icon and its store count. For example, names "A"
		// and "B" with counts 3 and 0 give two rows, and the empty layout is hidden.
		for (int i = 0; i < titles.size(); ++i) {
			SongItem item = new SongItem(titles.get(i), R.drawable.icon_mymusic_define_song);
			item.setCount(playlistStore.getCount(titles.get(i)));
			tmp.add(item);
		}
		setEmptyVisible(tmp.size() > 0 ? false : true);
		return new SongAdapter(getActivity(), tmp);
	}

	private PlaylistAdapter createPlaylistAdapter() {
		// A fresh list on every call, shared with the adapter, so appending to items and notifying
		// the adapter shows new rows.
		items = new ArrayList<PlaylistItem>();
		List<String> titles = playlistManager.getNames();
		for (String title : titles) {
			items.add(new PlaylistItem(title, playlistStore.getCount(title)));
		}

		final PlaylistAdapter adapter = new PlaylistAdapter(getActivity(), items, listView);
		adapter.setListener(new PlaylistAdapter.OnPlaylistActionListener() {
			@Override
			public void onDelete(int index, final List<PlaylistItem> list) {

				// The row is removed and the view refreshed before the manager is updated by name.
				// PlaylistStore is not touched here.
				PlaylistItem item = list.get(index);
				list.remove(index);
				adapter.notifyDataSetChanged();
				playlistManager.clear(item.name);
				playlistManager.remove(item.name);
				setEmptyVisible(list.size() > 0 ? false : true);
			}

			@Override
			public void onRename(int index, final List<PlaylistItem> list) {

				final PlaylistItem item = list.get(index);
				// The old name is captured now because item.name is overwritten on a successful
				// rename.
				final String name = list.get(index).name;

				if (AppFlags.customLayout) {
					showPlaylistNameDialog(false, adapter, list, index);
				} else {
					inputDialog.setTitle(ResUtils.getString("mymusic_Change_list_name"));
					if (name.length() > 0)
						inputDialog.setText(name);
					else
						inputDialog.setHint("");
					inputDialog.setCancelText(ResUtils.getString("mymusic_Cancel"));
					inputDialog.setConfirmText(ResUtils.getString("mymusic_Confirm"));
					inputDialog.setListener(new InputDialog.Listener() {
						@Override
						public void onConfirm(Dialog dialog, String text) {
							if (StringUtils.isEmpty(text)) {
								WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("mymusic_The_name_of_new_list_is_empty_"));
							} else {
								// Renaming to the current name is rejected as already existing,
								// since contains(text) is true for it. On success, both the
								// manager and the store are rekeyed from the old name, and the
								// item is changed in place so no rebuild is needed.
								if (text.length() > 0 && !playlistManager.contains(text)) {
									playlistManager.rename(name, text);
									playlistStore.rename(name, text);

									item.name = text;
									adapter.notifyDataSetChanged();
									dialog.dismiss();
									setEmptyVisible(list.size() > 0 ? false : true);
								} else {
									WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("mymusic_List_name_already_exists"));
								}
							}
						}
					});

					inputDialog.show();
				}
			}
		});

		return adapter;
	}

	public void setEmptyVisible(boolean flag) {

		// GONE takes the empty layout out of layout entirely rather than just hiding it.
		if (flag) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Only TYPE_LOC_MUSIC_BARS events rebuild the list. Theme events go to updateThemeWisound,
		// which is empty here.
		if (data instanceof MusicEvent) {

			MusicEvent event = (MusicEvent) data;
			if (event.getType() == EventType.TYPE_LOC_MUSIC_BARS) {
				if (handler != null) {
					// Posting through the handler replaces the adapter on the thread that built
					// the fragment, not on the thread that sent the notification. In edit mode the
					// playlist adapter stays; leaving edit mode rebuilds the song list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!editing) {
								showSongList();
							}
						}
					});
				}
			}
		} else if (data instanceof ThemeEvent) {

			updateThemeWisound();
		}

	}

	private void showSongList() {
		// Each call builds a new adapter, so names and counts are read again from the managers.
		listView.setAdapter(createSongAdapter());
	}

	private void showPlaylistList() {
		listView.setAdapter(createPlaylistAdapter());
	}

	/**
	 * Must be set before a row is tapped in adding mode, or the tap does nothing.
	 */
	public void setPendingSong(PendingSong pendingSong) {
		this.pendingSong = pendingSong;
	}

	@Override
	public void updateThemeWisound() {

	}

	// 显示新建歌单/修改歌单名称的弹框
	private void showPlaylistNameDialog(boolean isNewCreatePlaylist, final PlaylistAdapter adapter, final List<PlaylistItem> list, final int index) {

		// Unlike the InputDialog path, these text listeners never dismiss the popup. Closing is
		// left to the action listener set below.
		optionsPopup.setInputMode(true);
		optionsPopup.setButtonTexts(ResUtils.getString("mymusic_Confirm"), ResUtils.getString("mymusic_Cancel"));

		if (isNewCreatePlaylist) {
			optionsPopup.setTitle(ResUtils.getString("mymusic_New_List"));
			optionsPopup.setHint("");
			optionsPopup.setText(ResUtils.getString(""));
			optionsPopup.setListener(new InputDialog.Listener() {
				@Override
				public void onConfirm(Dialog dialog, String text) {
					// An empty name fails the length check and shows the same already-exists toast
					// as a duplicate.
					if (text.length() > 0 && !playlistManager.contains(text)) {
						playlistManager.add(text);
						items.add(new PlaylistItem(text, 0));

						if (playlistMode) {
							((SongAdapter) listView.getAdapter()).notifyDataSetChanged();
						} else {
							((PlaylistAdapter) listView.getAdapter()).notifyDataSetChanged();
						}
						setEmptyVisible(items.size() > 0 ? false : true);
					} else {
						WAApplication.instance.showToast(getActivity(), true, ResUtils.getString("mymusic_List_name_already_exists"));
					}
					if (playlistMode) {
						showSongList();
					}
				}
			});
		} else {
			optionsPopup.setTitle(ResUtils.getString("mymusic_Change_list_name"));
			// A rejected rename here shows no toast.
			final PlaylistItem item = list.get(index);
			final String name = list.get(index).name;
			if (name.length() > 0)
				optionsPopup.setText(name);
			else
				optionsPopup.setText(ResUtils.getString(""));

			optionsPopup.setListener(new InputDialog.Listener() {
				@Override
				public void onConfirm(Dialog dialog, String text) {
					if (text.length() > 0 && !playlistManager.contains(text)) {
						playlistManager.rename(name, text);
						playlistStore.rename(name, text);

						item.name = text;
						adapter.notifyDataSetChanged();
						// In edit mode items is the same list the adapter shows, so its size
						// matches the visible rows.
						setEmptyVisible(items.size() > 0 ? false : true);
					}
				}
			});
		}

		// Confirm also hides the keyboard and restores the popup's input mode; cancel only
		// dismisses.
		optionsPopup.setActionListener(new ErrorDialog.ActionListener() {

			@Override
			public void onConfirm(Dialog dialog) {
				dialog.dismiss();

				optionsPopup.hideKeyboard(getActivity());
				optionsPopup.restoreInputMode(getActivity());
			}

			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}

		});
		optionsPopup.show();
	}

}
