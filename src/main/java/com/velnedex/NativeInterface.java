/*
 * Gives two static helpers that take the current activity and the local version name from
 * com.april.NativeInterface. getUniqueHardwareId returns the Android ID, falling back to build
 * fields and then a fixed string. checkForUpdates starts a worker thread that downloads the store
 * listing for the app's package, cuts the version text out of the HTML and stores it in
 * updateVersion only when it is numerically newer than the local one.
 */
package com.velnedex;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public class NativeInterface
{
	public static final String rootWeb = "https://play.google.com/store/apps/details?id=";
	public static final String packageNotPublishedIdentifier = "We're sorry, the requested URL was not found on this server.";
	/**
	 * Accepts digits and dots with optional surrounding spaces, such as " 5.9.0 ", and also
	 * matches an empty string.
	 */
	public static final String versionRegex = "\\s*[\\.0-9]*\\s*";
	public static final String htmlTagsVersion = "itemprop=\"softwareVersion\"> ";
	public static final String htmlTagsWrapped = "  </div> </div>";
	public static final String LOG_TAG = "velnedex";
	
	/**
	 * Stays empty until a newer store version is found; volatile so the worker thread's write is
	 * visible to other threads.
	 */
	public static volatile String updateVersion = "";

	public static String getUniqueHardwareId()
	{
		String result = "";
		try
		{
			// Any failure here, such as a missing activity, leaves result empty so the fallbacks
			// run.
			Context context = com.april.NativeInterface.activity;
			result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Throwable t)
		{
		}
		// Each fallback is tried only while the result is still missing or empty.
		if (result == null || result.equals(""))
		{
			try
			{
				result = Build.DEVICE;
			}
			catch (Throwable t)
			{
			}
		}
		if (result.equals(""))
		{
			try
			{
				result = Build.MODEL;
			}
			catch (Throwable t)
			{
			}
		}
		if (result.equals(""))
		{
			try
			{
				result = Build.PRODUCT;
			}
			catch (Throwable t)
			{
			}
		}
		// Last resort when every earlier source gave an empty string.
		if (result.equals(""))
		{
			result = "android_unique_hardware_id";
		}
		return result;
	}
	
	// reads the store page in the background and sets updateVersion when a newer version is listed
	public static void checkForUpdates()
	{
		// The local version must be non-empty and digit-and-dot text before any network work
		// starts.
		if (!com.april.NativeInterface.versionName.equals("") && com.april.NativeInterface.versionName.matches(NativeInterface.versionRegex))
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Store page address for this package, such as the rootWeb prefix followed
						// by "com.velnedex".
						URI uri = new URI(NativeInterface.rootWeb + com.april.NativeInterface.activity.getPackageName());
						HttpURLConnection urlConnection = (HttpURLConnection)uri.toURL().openConnection();
						try
						{
							String siteResponse = null;
							BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
							String line = null;
							// Every line is read, so the last line holding the marker decides the
							// result.
							while ((line = rd.readLine()) != null)
							{
								if (line.contains(NativeInterface.htmlTagsVersion))
								{
									// From 'itemprop="softwareVersion"> 5.9.0  </div> </div>' this
									// keeps the text after the marker and cuts at the wrapper,
									// leaving "5.9.0".
									line = line.substring(line.lastIndexOf(NativeInterface.htmlTagsVersion) + NativeInterface.htmlTagsVersion.length());
									line = line.split(NativeInterface.htmlTagsWrapped)[0];
									siteResponse = line;
								}
							}
							if (siteResponse != null && siteResponse.matches(NativeInterface.versionRegex))
							{
								if (!com.april.NativeInterface.versionName.equals(siteResponse))
								{
									siteResponse = siteResponse.trim();
									// An empty part such as in "5..1" throws
									// NumberFormatException, which leaves updateVersion unchanged.
									try
									{
										// The parts are compared as numbers from the left, a missing part
										// counting as 0, so "5.10" is newer than "5.9.1".
										String[] localParts = com.april.NativeInterface.versionName.split("\\.");
										String[] siteParts = siteResponse.split("\\.");
										int compare = 0;
										// The loop stops at the first part that differs.
										for (int i = 0; compare == 0 && i < Math.max(localParts.length, siteParts.length); i++)
										{
											// For local "4.0" and site "4.0.1", parts 0 and 1 are
											// equal and part 2 compares 0 with 1, giving -1.
											compare = Integer.compare(i < localParts.length ? Integer.parseInt(localParts[i]) : 0, i < siteParts.length ? Integer.parseInt(siteParts[i]) : 0);
										}
										if (compare < 0)
										{
											updateVersion = siteResponse;
										}
									}
									catch (NumberFormatException e)
									{
									}
								}
							}
						}
						finally
						{
							// Runs even when reading throws, so the connection is always released.
							urlConnection.disconnect();
						}
					}
					catch (URISyntaxException e)
					{
						// Failures are only logged, and updateVersion keeps its earlier value.
						Log.e(LOG_TAG, e.toString());
					}
					catch (MalformedURLException e)
					{
						Log.e(LOG_TAG, e.toString());
					}
					catch (IOException e)
					{
						Log.e(LOG_TAG, e.toString());
					}
				}
			}).start();
		}
	}
}
