package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *This class manages the loading, expanding and saving of playlists. <br />
 *To prevent the main thread from blocking due to lengthy IO and parsing operations,
 *everything is done in a separate class, that communicates results and status</br>
 *information back to the broadcast manager.
 *Actions to perform are sent as intent actions, their parameters as intent extras.
 */
public class Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager extends IntentService
{
	/** The currently loaded playlist. */
	private static Playlist currentPlaylist = null;

	/**
	 * Passes a max age of 0, so loadPlaylist accepts the file however old it is. Omitting the
	 * extra would give the 24-hour default in onHandleIntent instead.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent lIntent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.action.LOAD", null, context, Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager.class);
		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return lIntent;
	}

	/**
	 * Mirrors the value persisted by setStatus. broadcastError sends this field, so every error
	 * path calls setStatus before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** The manager for local broadcasts. */
	private LocalBroadcastManager broadcastManager = null;
	/** The loader for playlist files. */
	private volatile Playlist.PlaylistLoader loader = null;
	/** The playlist expander. */
	private volatile Playlist.PlaylistExpander expander = null;
	/** Whether a cancel request has been received. */
	private volatile boolean cancelled = false;

	/**
	 * Instantiates a new playlist manager.
	 */
	public Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager()
	{
		super("Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager");
	}

	/**
	 * Reads the status of a broadcast from the shared preferences.<br />
	 * This method is used to allow activities to read a broadcast status that may be sent while they are paused
	 * and cannot receive it with a BroadcastReceiver.
	 * @param context the context in which to read the status
	 * @return the status
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Stays UNKNOWN when there are no preferences or no STATUS key. A stored name must match a
		// PlaylistStatus constant, since valueOf throws on anything else.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS"))
			{
				String lName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(lName);
			}
		}
		return result;
	}

	/**
	 * Checks whether the playlist is currently being expanded
	 * @param context the context in which to check the broadcast status
	 * @return true if the status is {@link PlaylistStatus#EXPANDING}, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether the playlist is currently being loaded or expanded.
	 * @param context the context in which to check the broadcast status
	 * @return true if the status is {@link PlaylistStatus#LOADING} or
	 * {@link PlaylistStatus#EXPANDING}, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus lStatus = readStatus(context);
		return ((lStatus == PlaylistStatus.LOADING) || (lStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Checks whether the playlist is currently being saved or expanded
	 * @param context the context in which to check the broadcast status
	 * @return true if the status is {@link PlaylistStatus#SAVING} or
	 * {@link PlaylistStatus#EXPANDING}, false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus lStatus = readStatus(context);
		return ((lStatus == PlaylistStatus.SAVING) || (lStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Pushes the callbacks to notify the activity that a playlist has been loaded.
	 * @param filename the filename of the loaded playlist
	 * @param playlist the loaded playlist
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		Intent lIntent = new Intent();
		lIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.broadcast.PLAYLIST_LOADED");
		lIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Stored before the broadcast goes out, so a receiver calling getCurrentPlaylist sees this
		// playlist.
		Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager.currentPlaylist = playlist;
		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcastManager.sendBroadcast(lIntent);
	}

	/**
	 * Pushes the callbacks to notify the activity that a playlist has been saved.
	 * @param filename the filename of the saved playlist
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		Intent lIntent = new Intent();
		lIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.broadcast.PLAYLIST_SAVED");
		lIntent.addCategory(Intent.CATEGORY_DEFAULT);

		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(lIntent);
	}

	/**
	 * Pushes the callbacks to notify the activity that a playlist has been expanded.
	 * @param playlist the expanded playlist
	 */
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		Intent lIntent = new Intent();
		lIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		lIntent.addCategory(Intent.CATEGORY_DEFAULT);

		Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager.currentPlaylist = playlist;
		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
		broadcastManager.sendBroadcast(lIntent);
	}

	/**
	 * Filename and playlist id extras are left out when null. Receivers must treat both as
	 * optional.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent lIntent = new Intent();
		lIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.broadcast.ERROR");
		lIntent.addCategory(Intent.CATEGORY_DEFAULT);

		lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(lIntent);
	}

	/**
	 * Sets the current {@link PlaylistStatus} and saves it in the shared preferences.
	 * @param s the new status
	 */
	private void setStatus(PlaylistStatus s)
	{
		this.status = s;
		// Writes through to preferences, so a paused activity can read the status later with
		// readStatus.
		saveStatus("STATUS", s);
	}

	/**
	 * Save a broadcast status in the shared preferences.<br />
	 * This method is used to allow activities to read a broadcast status that may be sent while they are paused
	 * and cannot receive it with a BroadcastReceiver.
	 * @param name the preferences key to write to
	 * @param status the status
	 */
	private void saveStatus(String name, PlaylistStatus status)
	{
		SharedPreferences lPrefs = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager", Context.MODE_PRIVATE);
		if (lPrefs != null)
		{
			SharedPreferences.Editor lEd = lPrefs.edit();
			if (lEd != null)
			{
				lEd.putString(name, status.name());
				// commit writes synchronously, so the status is on disk before any broadcast that
				// follows it.
				lEd.commit();
			}
		}
	}

	/**
	 * The action and broadcast names share this prefix. The extra keys use a shorter prefix and do
	 * not start with it.
	 */
	public static String getPrefix() {return "com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.";}

	private void savePlaylist(Playlist pl, String filename)
	{
		// A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING.
		if ((pl != null) && (filename != null) && !("".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(pl);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here keeps a successful save from falling through to the error
					// report below.
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before loading starts. For example, with maxAge 86,400,000 ms and a file
				// stamped two hours earlier, age is 7,200,000 and the playlist is FRESH.
				long t = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load returns null and sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long age = t - loader.timestamp;
					// maxAge 0 or below accepts any age. A timestamp later than t gives a negative
					// age, which counts as STALE.
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge)))
					{
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about FRESH playlists. STALE and failed loads
						// return null without notifying it.
						AudioService.onPlaylistLoaded(result);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// This catch must stay before the IOException catch, because FileNotFoundException
				// is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * @param playlist the new currentPlaylist
	 */
	static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {return currentPlaylist;}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			Intent lIntent;
			final String action = intent.getAction();
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, used only when the extra is absent.
				long maxage = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if ((filename == null) || "".equals(filename))
				{
					// error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist pl = loadPlaylist(filename, maxage);
					// cancelled is set on the main thread by onStartCommand while this runs on the
					// worker thread. A cancel therefore overrides whatever loadPlaylist returned.
					if (this.cancelled || ((this.loader != null) && this.loader.isCancelled()) || ((this.expander != null) && this.expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// A null result covers NOT_FOUND, STALE, ERROR_LOADING and failed loads.
						// The STATUS extra tells receivers which one.
						if (pl == null)
						{
							// Handle not FOUND and ERROR_LOADING
							lIntent = new Intent();
							lIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							lIntent.addCategory(Intent.CATEGORY_DEFAULT);
							lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
							lIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
							this.broadcastManager.sendBroadcast(lIntent);
						}
						else
							broadcastPlaylistLoaded(filename, pl);
					}
				}
			}
			else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static playlist left by an earlier load or expand, or by
				// setCurrentPlaylist.
				Playlist source = Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager.currentPlaylist;
				if (source == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String id = source.id;
				// All four resource ids must be supplied. 0 is not a valid id, and getStringArray
				// throws for it.
				int filesId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int typesId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String save = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				// An empty filename disables saving. A null one does not, and savePlaylist then
				// reports ERROR_SAVING.
				boolean saveAfter = ("".equals(save)) ? false : intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				Playlist pl = null;
				if (this.cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				}
				else
				{
					if (source != null)
					{
						Resources r = getResources();
						if (r != null)
						{
							this.expander = new Playlist.PlaylistExpander(source.id, source.title);
							if (this.expander != null)
							{
								String[] files = r.getStringArray(filesId);
								String[] titles = r.getStringArray(titlesId);
								String[] descriptions = r.getStringArray(descriptionsId);
								String[] types = r.getStringArray(typesId);

								// The cover art and collection fields come from the source, so the
								// expanded playlist keeps them.
								this.expander.artwork = source.artwork;
								pl = this.expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
				}
				// Checked first, so a cancel during expansion wins even when a playlist was built.
				if ((this.expander != null) && this.expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				}
				else if (pl != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(pl);
					// This replaces currentPlaylist with the expanded list, so the save below and
					// any later SAVE action store the expanded tracks.
					broadcastPlaylistExpanded(pl);
					if (saveAfter)
						savePlaylist(pl, save);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, id);
				}
			}
			else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist sets SAVING again. It reports ERROR_SAVING if no playlist is loaded
				// yet.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");

				savePlaylist(Audioplayer_1579003684_19cbc673fd_ce2892350f_PlaylistManager.currentPlaylist, filename);
			}
			else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancel, do nothing
			}
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be set here, because every broadcast helper dereferences it and onCreate runs
		// before the first onHandleIntent.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader that is saving is not marked cancelled. Only a load in progress is stopped.
		if (this.status != PlaylistStatus.SAVING)
		{
			if (this.loader != null)
			{
				if (this.loader.isRunning() || this.loader.isPending())
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null)
		{
			if (this.expander.isRunning() || this.expander.isPending())
				this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// CANCEL is handled here on the main thread because onHandleIntent may be busy with an
			// earlier intent on the worker thread. The intent is still queued by super, and
			// onHandleIntent ignores it.
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_19cbc673fd_ce2892350f.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				this.cancelled = true;
				if (this.loader != null)
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				// Stops the service, and onDestroy then cancels any loader or expander that is
				// still running or pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
