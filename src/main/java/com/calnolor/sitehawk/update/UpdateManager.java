package com.calnolor.sitehawk.update;

/**
 * Type of MainActivity.mUpdateManager; nothing constructs it or calls it.
 */
public class UpdateManager {
}
