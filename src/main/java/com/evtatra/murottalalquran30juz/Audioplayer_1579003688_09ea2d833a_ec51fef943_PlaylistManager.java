/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread, and
 * reports each outcome through local broadcasts. A load reads a playlist file, checks its age and
 * stores the result in the static loadedPlaylist. An expand builds a new playlist from that stored
 * template plus four string-array resources and replaces it, and a save writes the stored playlist
 * to a file. Each status change is kept in a volatile field and also persisted to private
 * SharedPreferences, so other components can poll it through readStatus and the is* helpers.
 * Cancellation arrives in onStartCommand on the main thread and reaches the worker through the
 * volatile cancelled flag, loader and expander.
 */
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

public class Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager extends IntentService 
	{
	/**
	 * Action and broadcast names share the getPrefix() prefix, while extra keys use a separate
	 * fixed prefix, so receivers should use these constants rather than rebuild the strings;
	 * STATUS is the preference key.
	 */
	private static final String 
		PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003688_09ea2d833a_ec51fef943.PlaylistManager",
		
		ACTION_LOAD = getPrefix() + "action.LOAD",
		ACTION_EXPAND = getPrefix() + "action.EXPAND",
		ACTION_SAVE = getPrefix() + "action.SAVE",
		ACTION_CANCEL = getPrefix() + "action.CANCEL",
		
		BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED",
		BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED",
		BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED",
		BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED",
		BROADCAST_ERROR = getPrefix() + "broadcast.ERROR",
		
		EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME",
		EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS",
		
		STATUS = "STATUS";
	
	/**
	 * Written only through updateStatus, which also persists it; volatile because onDestroy reads
	 * it on the main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Replaced on each load and each save; kept in a field so the main thread can mark it
	 * cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Assigned only during an expand; onStartCommand and onDestroy cancel it from the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by a cancel intent and never cleared, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Shared across requests and with callers through the accessors: a load or expand replaces it,
	 * an expand uses it as its template and a save writes it out.
	 */
	private static Playlist loadedPlaylist = null;
	
	static void setLoadedPlaylist(Playlist loadedPlaylist)
		{ Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.loadedPlaylist = loadedPlaylist; }
	
	static Playlist getLoadedPlaylist() 
		{ return loadedPlaylist; }
	
	/**
	 * Sets a max age of 0, which loadPlaylist treats as no limit, so the file is accepted however
	 * old its timestamp is.
	 */
	static Intent createLoadIntent
			(
			Context context, 
			String filename
			)
		{
		final Intent intent = new Intent(ACTION_LOAD, null, context, 
			Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		
		return intent;
		}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet; otherwise it parses the enum name that
	 * writeStatus stores with name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
		{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
        final SharedPreferences prefs = context.getSharedPreferences
			(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS))
        	status = PlaylistStatus.valueOf((prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name())));
        
		return status;
        }
	
	/**
	 * Counts EXPANDING as loading too, so a caller sees a busy state across both phases.
	 */
	static boolean isLoading(ContextWrapper context)
		{
		final PlaylistStatus status = 
			Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING;
		}
	
	static boolean isExpanding(ContextWrapper context)
		{
		final PlaylistStatus status = 
			Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.EXPANDING;
		}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
		{
		final PlaylistStatus status = 
			Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING;
		}
	
	public static String getPrefix()
		{ return "com.evtatra.murottalalquran30juz.Audioplayer_1579003688_09ea2d833a_ec51fef943.PlaylistManager."; }
		
	/**
	 * IntentService needs a name for its worker thread; the class's simple name is used.
	 */
	public Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager() 
		{ super(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.class.
			getSimpleName()); }
	
	@Override
	public void onCreate()
		{
		super.onCreate();
		
		// Created once here because onCreate runs before any intent is handled and every broadcast
		// in this class goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
		{
		String action = null;
		if (intent != null)
			{
			action = intent.getAction();
			// Cancel is handled here because onStartCommand runs on the main thread as soon as the
			// intent arrives, while onHandleIntent would reach it only after the current request
			// finished.
			if (ACTION_CANCEL.equals(action))
				{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// After flagging and cancelling, the service asks to stop; the intent still goes
				// to super so IntentService queues it, and onHandleIntent does nothing for it.
				stopSelf();
				}
			}
		
		return super.onStartCommand(intent, flags, startId);
		}
	
	@Override
	public void onDestroy()
		{
		// A loader in use while status is SAVING is left alone, so a save in progress is not
		// marked cancelled; pending or running loads and expands are cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && 
				(loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && 
				(expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
		}
	
	@Override
	protected void onHandleIntent(Intent intent) 
		{
		if (intent != null)
			{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
				{
				// LOADING is persisted before any work, so isLoading reports true to other
				// components while the blocking load runs.
				updateStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Defaults to 86,400,000 ms, that is 24 hours, when the extra is absent;
				// createLoadIntent sets 0 instead.
				final long maxAgeMillisecs = intent.getLongExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 
					 86400000L);
				
				// A null or empty filename fails at once with ERROR_LOADING and no load attempt.
				if (filename == null || "".equals(filename))
					{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
					}
				
				// Load the playlist. This is a blocking operation.
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Cancellation wins over the load result: loadPlaylist sets ERROR_LOADING for a
				// cancelled loader, and this branch overwrites it with CANCELLED_LOADING.
				if (cancelled || (loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled()))
					{
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					}
				else if (playlist == null)
					{
					// A null playlist means loadPlaylist set NOT_FOUND, STALE or ERROR_LOADING;
					// that status goes in the extra so receivers can tell the cases apart.
					final Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction
						(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// status is updated in loadPlaylist()
					notLoadedIntent.putExtra
						(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra
						(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(notLoadedIntent);
					}
				else
					{
					if (playlist != null)
						{
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction
							(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so receivers can fetch it through
						// getLoadedPlaylist when they handle the event.
						Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.loadedPlaylist = playlist;
						// status is updated in loadPlaylist()
						loadedIntent.putExtra
							(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILENAME, filename);
						loadedIntent.putExtra
							(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_PLAYLIST_ID, 
								playlist.id);
						broadcastManager.sendBroadcast(loadedIntent);
						}
					}
				}
			else if (ACTION_EXPAND.equals(action))
				{
				updateStatus(PlaylistStatus.EXPANDING);
				
				Playlist template = Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.loadedPlaylist;
				
				// An expand needs a prior load or setLoadedPlaylist; with no template it ends with
				// ERROR_EXPANDING and an error broadcast carrying neither filename nor id.
				if (template == null)
					{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
					}
				
				final String playlistId = template.id;
				
				String[] fileNames = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] trackTypes = null;
				boolean saveAfterExpanding = false;
				String filename = null;
				Playlist playlist = null;
				
				// All four resource ids default to 0 when absent; callers must supply each one
				// because each is passed to getStringArray.
				final int filesResId = intent.getIntExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILES_RES_ID, 
					 0);
				final int titlesResId = intent.getIntExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_TITLES_RES_ID, 
					 0);
				final int descriptionsResId = intent.getIntExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 
					 0);
				final int trackTypesResId = intent.getIntExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 
					 0);
				
				filename = intent.getStringExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILENAME);
				// Only an empty filename skips reading the save flag; a null filename passes this
				// test and savePlaylist then rejects it with ERROR_SAVING.
				if (!"".equals(filename))
					{
					saveAfterExpanding = intent.getBooleanExtra
						(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, 
							false);
					}
				
				// A cancel received before the resources are read stops here and reports
				// CANCELLED_EXPANDING with the template's id.
				if (cancelled)
					{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, template.id);
					return;
					}
				else
					{
					final Resources res;
					if (template != null)
						res = getResources();
					else
						res = null;
					if (res != null)
						{
						// Get the arrays of file names, titles, descriptions
						// and track types from their resource ids.
						expander = new Playlist.PlaylistExpander(template.id, template.title);
						// The expander was stored in the field just above, before the resource
						// reads and track building, so a cancel from the main thread can reach it
						// mid-build.
						if (expander != null)
							{
							fileNames = res.getStringArray(filesResId);
							titles = res.getStringArray(titlesResId);
							descriptions = res.getStringArray(descriptionsResId);
							trackTypes = res.getStringArray(trackTypesResId);
							
							// Copy the template's metadata to the expander.
							expander.description = template.description;
							expander.category = template.category;
							expander.author = template.author;
							
							playlist = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}
				
				// An expander cancelled during the build takes precedence over any playlist it
				// produced.
				if (expander != null && expander.isCancelled())
					{
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
					}
				else if (playlist != null)
					{
					// AudioService is told before the broadcast, and loadedPlaylist is then
					// replaced, so a later SAVE writes the expanded playlist rather than the
					// template.
					updateStatus(PlaylistStatus.EXPANDED);
					// Let the service know about the playlist right away.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null)
						{
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.loadedPlaylist = playlist;
						expandedIntent.putExtra
							(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_PLAYLIST_ID, 
								playlist.id);
						broadcastManager.sendBroadcast(expandedIntent);
						}
					// Saving runs after the expanded broadcast, so receivers see EXPANDED first
					// and then SAVED or an error.
					if (saveAfterExpanding)
						savePlaylist(playlist, filename);
					}
				else
					{
					// Reached when no playlist was built and the expander was not cancelled.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					}
				}
			else if (ACTION_SAVE.equals(action))
				{
				// SAVE writes whatever playlist is currently stored statically; a null playlist or
				// missing filename ends in ERROR_SAVING inside savePlaylist.
				updateStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra
					(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILENAME);
				
				savePlaylist(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.loadedPlaylist, filename);	
				}
			else if (ACTION_CANCEL.equals(action))
				{
				// This case is handled by onStartCommand()
				}
			}
		}
	
	/**
	 * Blocks on loader.load, then accepts the file only if its age fits. With maxAgeMillisecs 0
	 * any age is FRESH; otherwise, for example, now 1,000,000 and timestamp 900,000 give an age of
	 * 100,000, FRESH against an 86,400,000 limit, while a timestamp later than now gives a
	 * negative age and STALE. A playlist is returned only on the FRESH path.
	 */
	private Playlist loadPlaylist
			(
			String filename,
			long maxAgeMillisecs
			)
		{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			{
			// FileNotFoundException is caught before its superclass IOException, so a missing file
			// maps to NOT_FOUND and other I/O failures to ERROR_LOADING.
			try 
				{
				// now is taken before the load, so time spent loading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed())
					{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
					}
				final long fileAgeMillisecs = now - loader.timestamp;
				if (maxAgeMillisecs <= 0 || 
					(fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxAgeMillisecs))
					{
					playlist = loader.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					// AudioService hears of the playlist here, before onHandleIntent broadcasts
					// it.
					AudioService.onPlaylistLoaded(playlist);
					}
				else
					updateStatus(PlaylistStatus.STALE);
				} 
			catch (FileNotFoundException e) 
				{ updateStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException e) 
				{
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			
		return playlist;
		}
	
	private void savePlaylist
			(
			Playlist playlist,
			String filename
			)
		{
		// A null playlist or a null or empty filename is rejected with ERROR_SAVING and an error
		// broadcast, before any loader is created.
		if (playlist == null || filename == null || "".equals(filename))
			{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
			}
		
		updateStatus(PlaylistStatus.SAVING);
		// Held in the loader field while status is SAVING, so onDestroy leaves it running instead
		// of marking it cancelled.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try 
			{
			loader.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			}
		catch (IOException e)
			{
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			}
		}
	
	private void updateStatus(PlaylistStatus newStatus)
		{
		// Every status change goes through here, so the field and the stored copy stay equal.
		status = newStatus;
		writeStatus(STATUS, status);
		}
	
	private void writeStatus
			(
			String key, 
			PlaylistStatus status
			)
		{
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        	{
        	final SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null)
        		{
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus in another component right after
                // this sees the new value.
                editor.commit();
        		}
        	}
		}
	
	private void broadcastSaved
			(
			String filename
			)
		{
		final Intent intent = new Intent();
		intent.setAction
			(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is updated in savePlaylist()
		intent.putExtra(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILENAME, filename);
		// LocalBroadcastManager delivers only to receivers registered inside this app's process.
		broadcastManager.sendBroadcast(intent);
		}
	
	private void broadcastError
			(
			String filename,
			String playlistId
			)
		{
		final Intent intent = new Intent();
		intent.setAction(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status is updated in a caller
		intent.putExtra(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(Audioplayer_1579003688_09ea2d833a_ec51fef943_PlaylistManager.EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
		}
	}
