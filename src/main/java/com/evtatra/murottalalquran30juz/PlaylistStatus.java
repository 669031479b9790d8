/*
 * Names stages of a playlist's life, namely loading, expanding and saving, each with its outcome
 * states, plus UNKNOWN.
 */
package com.evtatra.murottalalquran30juz;

/**
 * The states that PlaylistManager records in shared preferences and broadcasts.
 */
public enum PlaylistStatus {
  UNKNOWN,
  LOADING,
  FRESH,
  STALE,
  NOT_FOUND,
  ERROR_LOADING,
  CANCELLED_LOADING,
  EXPANDING,
  EXPANDED,
  ERROR_EXPANDING,
  CANCELLED_EXPANDING,
  SAVING,
  SAVED,
  ERROR_SAVING
}
