/*
 * Prints every AndroidUtil result for inspection and asserts nothing. It passes true as the third
 * InitBugly argument where the tests pass false. It then drives the step-wise copy one step at a
 * time until it ends, and finally overwrites the same target through the one-shot copy of a
 * different asset.
 */
package com.renberex.wildsII;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The engine's part: takes an Activity and calls each job of AndroidUtil once, printing what it
 * gives. Run it with `mvn test -Dtest=Example`; the plain test run leaves it out.
 */
@RunWith( RobolectricTestRunner.class )
public class Example {
	
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		AndroidUtil util = AndroidUtil.GetInstance();
		// The step-wise copy and the one-shot copy both write to this one path, so its final
		// contents come from compressed.txt.
		String target = new File( activity.getFilesDir(), "stored.ogg" ).getPath();
		
		util.InitBugly( activity, "example-app-id", true );
		System.out.println( "InitBugly: Bugly app id " + CrashReport.getAppID() );
		System.out.println( "GetLocalLanguage: " + util.GetLocalLanguage() );
		System.out.println( "GetExternalStorageUsableSpace: " + util.GetExternalStorageUsableSpace() + " MB" );
		System.out.println( "GetNetworkType: " + util.GetNetworkType( activity ) );
		System.out.println( "GetSimOperator: \"" + util.GetSimOperator( activity ) + "\"" );
		System.out.println( "GetSignalStrength: " + util.GetSignalStrength( activity ) );
		System.out.println( "FindAssetsResourcesInAPK: " + util.FindAssetsResourcesInAPK( activity, "stored.ogg" ) );
		System.out.println( "GetAssetsResourceSize: " + util.GetAssetsResourceSize( activity, "stored.ogg" ) );
		System.out.println( "StartCopy: " + util.StartCopy( activity, "stored.ogg", target ) );
		long copied;
		// Each printed value is the cumulative byte count, and the loop stops on 0 once the copy
		// is done, or on any negative error code.
		do {
			copied = util.Copying( 1 );
			System.out.println( "Copying: " + copied );
		} while( copied > 0 );
		System.out.println( "CopyAssetsResourcesTo: " + util.CopyAssetsResourcesTo( activity, "compressed.txt", target ) );
		System.out.println( "OpenUri: " + util.OpenUri( activity, "https://example.com/" ) );
	}
}
