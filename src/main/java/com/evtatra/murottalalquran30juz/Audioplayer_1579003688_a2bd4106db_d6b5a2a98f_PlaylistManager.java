/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * each picked by ACTION_PREFIX plus a postfix, while a cancel request is caught earlier in
 * onStartCommand on the main thread. A load reads a file through PlaylistLoader and can reject it
 * as stale by age. An expand rebuilds the static currentPlaylist with tracks from string-array
 * resources and can then save it. A save writes currentPlaylist to a file. Each step goes through
 * setStatus, which keeps the volatile status field and a SharedPreferences copy in step, so other
 * components can poll it through readStatus and its isLoading, isExpanding and isSaving wrappers.
 * Results are sent as local broadcasts that carry the filename, playlist id or status name.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.evtatra.murottalalquran30juz.Playlist.PlaylistExpander;
import com.evtatra.murottalalquran30juz.Playlist.PlaylistLoader;
import com.evtatra.murottalalquran30juz.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lejátszási listák betöltését, bővítését és mentését végző {@link IntentService}.
 * Az állapotot SharedPreferences-be írja, az eredményt helyi broadcastként küldi.
 */
public class Audioplayer_1579003688_a2bd4106db_d6b5a2a98f_PlaylistManager extends IntentService
{
	//-------------------------------------------------------------------------
	// Konstans

	public static final String ACTION_POSTFIX_CANCEL = "action.CANCEL"; //$NON-NLS-1$
	
	public static final String ACTION_POSTFIX_LOAD = "action.LOAD"; //$NON-NLS-1$
	
	public static final String ACTION_POSTFIX_EXPAND = "action.EXPAND"; //$NON-NLS-1$
	
	public static final String ACTION_POSTFIX_SAVE = "action.SAVE"; //$NON-NLS-1$
	
	// Az akciók és broadcastok közös előtagja
	public static final String ACTION_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003688_a2bd4106db_d6b5a2a98f.PlaylistManager."; //$NON-NLS-1$
	
	public static final String BROADCAST_POSTFIX_ERROR = "broadcast.ERROR"; //$NON-NLS-1$

	public static final String BROADCAST_POSTFIX_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$

	private static final String BROADCAST_POSTFIX_EXPANDED = "broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	
	public static final String BROADCAST_POSTFIX_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$

	public static final String BROADCAST_POSTFIX_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$
	
	public static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME"; //$NON-NLS-1$
	
	// Értéktípus: int
	public static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID"; //$NON-NLS-1$

	// Értéktípus: int
	public static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
        
        public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	//Értéktípus: int
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID"; //$NON-NLS-1$

	// Milyen régi lehet egy betöltött lejátszási lista; ha az érték nulla, az elavulás soha nem fordul elő
	// Értéktípus: long
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS"; //$NON-NLS-1$

	// Értéktípus: boolean
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	
	// Értéktípus: {@link PlaylistStatus} elemének neve
	public static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS"; //$NON-NLS-1$
	
	public static final String EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID"; //$NON-NLS-1$


    //-----------------------------------------------------------------------
    // Members
    
	private LocalBroadcastManager broadcastManager;
	
	// Az aktuális lejátszási lista statikus tárolása
	private static Playlist currentPlaylist = null;

	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile; each load and each save replaces it with a new loader.
	 */
	private volatile PlaylistLoader playlistStore;

	/**
	 * Set only by the expand branch; onStartCommand and onDestroy may cancel it from the main
	 * thread while it builds.
	 */
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast copy
	 * its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Only a cancel request sets this to true, and nothing in this class resets it, so afterwards
	 * later load and expand requests handled by this instance also end as cancelled.
	 */
	private volatile boolean cancelled = false;

    
	/**
	 * Builds an explicit load request for this service; a max age of 0L turns off the staleness
	 * check in loadPlaylist, so any file that reads without error is accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent intent = new Intent( ACTION_PREFIX + ACTION_POSTFIX_LOAD, null, context, Audioplayer_1579003688_a2bd4106db_d6b5a2a98f_PlaylistManager.class );
		intent.putExtra( EXTRA_FILENAME, filename );
		intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}


	/**
	 * The field is static, so the playlist outlives a single service instance and is shared with
	 * the expand and save branches, which take it as their input.
	 */
	static void setCurrentPlaylist( final Playlist playlist )
	{
		Audioplayer_1579003688_a2bd4106db_d6b5a2a98f_PlaylistManager.currentPlaylist = playlist;
	}


	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	
	public Audioplayer_1579003688_a2bd4106db_d6b5a2a98f_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super( Audioplayer_1579003688_a2bd4106db_d6b5a2a98f_PlaylistManager.class.getSimpleName() );
	}

	/**
	 * Betölti a lejátszási listát a fájlból; elavult lista esetén {@code null}
	 */
	private Playlist loadPlaylist( final String filename, final long maxAgeMillis )
	{
		// Stays null on every path except a fresh, successful load; onHandleIntent uses that to
		// choose between the loaded and not-loaded broadcasts.
		Playlist playlist = null;
		playlistStore = new PlaylistLoader();
		if( playlistStore != null ){
			try{
				// The clock is read before the load, so the age below is measured from the start
				// of the read.
				final long langFszod = System.currentTimeMillis();
				playlistStore.load( this, filename );

				// A cancelled or failed load returns null and sets the status to
				// ERROR_LOADING.
				if(	!playlistStore.isCancelled() && !playlistStore.hasFailed() ){
					// Age of the loaded playlist, measured against the loader's timestamp field.
					final long langOdel = langFszod - playlistStore.timestamp;

					// A zero max age skips the check; otherwise a timestamp in the future
					// (negative age) or an age above the limit is stale, e.g. a max age of
					// 86,400,000 and an age of 90,000,000 give STALE and a null result.
					if( maxAgeMillis > 0L && (0L > langOdel || langOdel > maxAgeMillis) ){
						setStatus( PlaylistStatus.STALE );
					}
					else{
						playlist = playlistStore.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
						// AudioService is told before onHandleIntent stores the playlist in
						// currentPlaylist and sends the broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else{
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch( final FileNotFoundException exception ){
				// Not-found gets its own status, apart from other I/O errors, and the not-loaded
				// broadcast passes it on in EXTRA_STATUS.
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch( final IOException exception ){
				exception.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	
    /**
     * A SharedPreferences "STATUS" kulcsának értéke, ha nincs ilyen kulcs,
     * {@link PlaylistStatus#UNKNOWN}.
	 **/	
	static PlaylistStatus readStatus( final ContextWrapper contextWrapper )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Opens the same preferences file and key that saveStatus writes, so any component can
		// read the status without binding to the service.
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003688_a2bd4106db_d6b5a2a98f.PlaylistManager", Context.MODE_PRIVATE
		);
		if(
			sharedPreferences != null &&
			sharedPreferences.contains( "STATUS" )
		){
			// valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(
				sharedPreferences.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()
				)
			);
		}
		return status;
	}


    static boolean isLoading( final ContextWrapper contextWrapper )
    {
        final PlaylistStatus status = readStatus( contextWrapper );
        // EXPANDING counts as loading here and as saving in isSaving, so during an expand both
        // methods return true.
        return( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isExpanding( final ContextWrapper contextWrapper )
    {
        return( readStatus( contextWrapper ) == PlaylistStatus.EXPANDING );
    }

    
    static boolean isSaving( final ContextWrapper contextWrapper )
    {
        final PlaylistStatus status = readStatus( contextWrapper );
        return( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }
    
    
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}


    //----------------------------------------------------------------------------------
    // Lifecycle callbacks
    
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must exist before onHandleIntent runs, because every result path sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish; only a pending or running load is marked
		// cancelled.
		if(
			status != PlaylistStatus.SAVING &&
			playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())
		){
			playlistStore.state = LoaderState.CANCELLED;
		}
		if(
			playlistExpander != null &&
			(playlistExpander.isPending() || playlistExpander.isRunning())
		){
			playlistExpander.cancel();
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent( Intent intent )
	{
		if( intent != null ){
			final String action = intent.getAction();
			
			if( (ACTION_PREFIX + ACTION_POSTFIX_LOAD).equals( action ) ){

				setStatus( PlaylistStatus.LOADING );

				final String filename = intent.getStringExtra( EXTRA_FILENAME );
				// Without the extra, the max age is 86,400,000 ms, which is 24 hours;
				// createLoadIntent passes 0 instead.
				final long maxAgeMillis = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );

				// A missing or empty filename fails at once; the status is set first because
				// broadcastError copies it.
				if( filename == null || "".equals(filename) ){
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
				}
				else{
					final Playlist playlist = loadPlaylist( filename, maxAgeMillis );
					// A cancel outranks any result, even a playlist that did load.
					if(
						cancelled ||
						(playlistStore != null && playlistStore.isCancelled()) ||
						(playlistExpander != null && playlistExpander.isCancelled())
					){
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else if( playlist != null ){
						if( playlist != null ){
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PREFIX + BROADCAST_POSTFIX_PLAYLIST_LOADED);
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

							// currentPlaylist is set before sending, so receivers that call
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;

							broadcastIntent.putExtra( EXTRA_FILENAME, filename );
							broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
							broadcastManager.sendBroadcast( broadcastIntent );
						}
					}else{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction( ACTION_PREFIX + BROADCAST_POSTFIX_PLAYLIST_NOT_LOADED );
						broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
						// Carries whatever status loadPlaylist left, for example STALE, NOT_FOUND,
						// or ERROR_LOADING.
						broadcastIntent.putExtra( EXTRA_STATUS, status.name() );
						broadcastIntent.putExtra( EXTRA_FILENAME, filename );
						broadcastManager.sendBroadcast( broadcastIntent );
					}
				}
			}
			else if( (ACTION_PREFIX + ACTION_POSTFIX_EXPAND).equals( action ) ){
				setStatus( PlaylistStatus.EXPANDING );
			
				// Reads the static field once into a local, and the expand works only on that
				// reference.
				final Playlist inputPlaylist = currentPlaylist;
				
				final String expandedPlaylistId;
				if( inputPlaylist != null ){
					expandedPlaylistId = inputPlaylist.id;
					
					// Each resource id is 0 when its extra is missing; getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so callers must
					// pass all four.
					final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                                        final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
					
					Playlist expandedPlaylist = null;

					String filename = intent.getStringExtra( EXTRA_FILENAME );
					// Saves only when asked and the filename is not empty; a null filename still
					// passes here, and savePlaylist then reports ERROR_SAVING.
					final boolean SAVE_AFTER_EXPANDING = ( !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// A cancel that has already arrived stops the expand before any resources are
					// read.
					if( cancelled ){
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, inputPlaylist.id );
						return;
					}
                                        else
					if( inputPlaylist != null)
					{
						final Resources resources = getResources();
						if( resources != null ){
							playlistExpander = new PlaylistExpander( inputPlaylist.id, inputPlaylist.title );
							if( playlistExpander != null ){

								final String[] files = resources.getStringArray( filesResId );
								final String[] titles = resources.getStringArray(titlesResId);
                                                                final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray( trackTypesResId );

								final PlaylistExpander expander = playlistExpander;
								expander.description = inputPlaylist.description;
								expander.artwork = inputPlaylist.artwork;

								// The expander takes id and title through its constructor and
								// description and artwork through fields; addTracks takes the four
								// arrays together, and build makes the new playlist.
								expandedPlaylist = expander.addTracks(
									files, titles, descriptions, trackTypes
								).build();
							}
						}
					}
					// onStartCommand can cancel the expander while it builds; that outcome comes
					// before a built playlist.
					if( 
						playlistExpander != null &&
						playlistExpander.isCancelled()
					){
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, expandedPlaylistId );
					}
					else if( expandedPlaylist != null ){
						setStatus( PlaylistStatus.EXPANDED );
						// AudioService gets the expanded playlist, and currentPlaylist below
						// becomes the expanded one.
						AudioService.onPlaylistExpanded( expandedPlaylist );

						if( expandedPlaylist != null ){
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PREFIX + BROADCAST_POSTFIX_EXPANDED);
							broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

							// Replacing currentPlaylist means a later SAVE request writes the
							// expanded playlist.
							currentPlaylist = expandedPlaylist;

							broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );
							broadcastManager.sendBroadcast( broadcastIntent );
						}

						// The save runs after the expanded broadcast, so receivers get EXPANDED
						// before SAVED or an error.
						if( SAVE_AFTER_EXPANDING ){
							savePlaylist( expandedPlaylist, filename );
						}
					}
					else{
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, expandedPlaylistId );
					}
				}
				else{
					// There is no current playlist to expand, so the error broadcast carries no
					// id.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if( (ACTION_PREFIX + ACTION_POSTFIX_SAVE).equals( action ) ){
				setStatus( PlaylistStatus.SAVING );
				// Saves whatever currentPlaylist holds: the last loaded or expanded playlist, or
				// one set through setCurrentPlaylist.
				savePlaylist( currentPlaylist, intent.getStringExtra(EXTRA_FILENAME) );
			}
			else if( (ACTION_PREFIX + ACTION_POSTFIX_CANCEL).equals( action ) ){
				// A megszakítást az onStartCommand kezeli
			}
		}
	}


	/**
	 * A megszakítást itt kezeljük, mert az onHandleIntent a kéréseket sorban dolgozza fel
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if( intent != null ){
			if(
				(ACTION_PREFIX + ACTION_POSTFIX_CANCEL).equals(
					intent.getAction()
				)
			){
				// Volatile flag that the worker thread checks at the start and end of a load or
				// expand.
				cancelled = true;

				if( playlistStore != null ){
					playlistStore.state = LoaderState.CANCELLED;
				}
				if( playlistExpander != null ){
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent still goes to super, which queues it for onHandleIntent, where the
		// CANCEL branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 *  Beállítja és a SharedPreferences-be menti az állapotot
	 *
	 *  @param status az új állapot
	 */
	private void setStatus( final PlaylistStatus status )
	{
		this.status = status;
		// commit writes synchronously, so once setStatus returns, readStatus in another component
		// sees the new value.
		saveStatus( "STATUS", status );
	}

	//----------------------------------------------------------------------------
	//
	private void broadcastPlaylistSaved( final String savedFileUri )
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( ACTION_PREFIX + BROADCAST_POSTFIX_PLAYLIST_SAVED );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		broadcastIntent.putExtra( EXTRA_FILENAME, savedFileUri );
		broadcastManager.sendBroadcast( broadcastIntent );
	}


	private void savePlaylist( final Playlist playlist, final String filename )
	{
		// A missing playlist or an empty or missing filename is reported as ERROR_SAVING;
		// broadcastError adds the filename only when it is not null.
		if( playlist == null || filename == null || "".equals(filename) ){
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
		}
		else{
			setStatus( PlaylistStatus.SAVING );
			// The new loader replaces playlistStore, and while the status is SAVING, onDestroy
			// does not mark it cancelled.
			playlistStore = new PlaylistLoader( playlist );
			if( playlistStore != null ){
				try{
					playlistStore.save( this, filename );
					setStatus( PlaylistStatus.SAVED );
					broadcastPlaylistSaved( filename );
				}
				catch( final IOException exception ){
					exception.printStackTrace();
                                    setStatus( PlaylistStatus.ERROR_SAVING );
                                    broadcastError( filename, null );
				}
			}
		}
	}

    
	private void saveStatus( final String key, final PlaylistStatus value )
	{
		SharedPreferences sharedPreferences = this.getSharedPreferences( "com.evtatra.murottalalquran30juz.Audioplayer_1579003688_a2bd4106db_d6b5a2a98f.PlaylistManager", Context.MODE_PRIVATE );
		if( sharedPreferences != null ){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if( editor != null ){
				editor.putString( key, value.name() );
				editor.commit();
			}
        }
	}

	
    /**
     * Hibát jelző broadcast; a fájlnév és a lejátszási lista azonosítója csak akkor kerül bele, ha nem {@code null}
	 */
	private void broadcastError( final String filename, final String playlistId )
	{
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction( ACTION_PREFIX + BROADCAST_POSTFIX_ERROR );
		broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
		// Copies the status field, so callers must call setStatus before this method.
		broadcastIntent.putExtra( EXTRA_STATUS, status.name() );

		if( filename != null ){
			broadcastIntent.putExtra( EXTRA_FILENAME, filename );
		}
		if( playlistId != null ){
			broadcastIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast( broadcastIntent );
	}

}
