/*
 * Exercises the AndroidUtil singleton under Robolectric, each test feeding it shadowed Android
 * services or test assets and checking the returned codes. One fresh Activity supplies the
 * context, telephony, connectivity and asset access for every call. The step-wise copy is the one
 * piece of shared state: StartCopy opens it, repeated Copying calls advance it, and the tests pin
 * its codes: the total length on start, cumulative bytes while copying, 0 when done, and -1, -2 or
 * -3 on failure or misuse.
 */
package com.renberex.wildsII;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith( RobolectricTestRunner.class )
public class AndroidUtilTest {
	
	/**
	 * JUnit builds a new test instance per test, so each test gets its own Activity, while util
	 * below is shared by all of them.
	 */
	private final Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
	private final AndroidUtil util = AndroidUtil.GetInstance();
	
	// The copy state lives in the singleton: finish whatever copy a test left open.
	@After
	public void finishCopy() {
		// When no copy is open, the call just returns -2, as the misuse test shows, so running it
		// after every test costs nothing.
		util.Copying( Integer.MAX_VALUE );
	}
	
	private static byte[] asset( String name ) throws Exception {
		// Read straight from disk, so the copy tests can compare byte for byte with what the util
		// read through the Activity's assets.
		return Files.readAllBytes( new File( "src/test/assets/" + name ).toPath() );
	}
	
	private String target() {
		// Every copy test writes to this same path, which is why one test can pre-fill it with a
		// longer file.
		return new File( activity.getFilesDir(), "copy" ).getPath();
	}
	
	private ShadowTelephonyManager telephony() {
		return shadowOf( ( TelephonyManager )activity.getSystemService( Context.TELEPHONY_SERVICE ) );
	}
	
	private void setMobileCells( CellInfo... cells ) {
		telephony().setAllCellInfo( Arrays.asList( cells ) );
	}
	
	/**
	 * The GSM strength is set through its RSSI, so the dBm passed in is what the level thresholds
	 * below are checked against.
	 */
	private static CellInfo gsmCell( int dbm ) {
		return CellInfoGsmBuilder.newBuilder().setCellSignalStrength(
				CellSignalStrengthGsmBuilder.newBuilder().setRssi( dbm ).build() ).build();
	}
	
	@Test
	public void initBuglyKeepsTheAppId() {
		util.InitBugly( activity, "wilds-app-id", false );
		assertEquals( "wilds-app-id", CrashReport.getAppID() );
	}
	
	@Test
	public void externalStorageUsableSpaceIsInWholeMegabytes() {
		long expected = Environment.getExternalStorageDirectory().getUsableSpace() / ( 1024 * 1024 );
		// One unit of slack covers free space changing between the two reads.
		assertTrue( Math.abs( expected - util.GetExternalStorageUsableSpace() ) <= 1 );
	}
	
	@Test
	public void listedLanguagesGiveTheirIndex() {
		String[] languages = { "en", "th", "ko", "vi", "ru", "pt", "fr", "de", "es", "ja" };
		// Indices 0, 2 and 6 are left out here; the next test shows that 0 and 2 belong to Chinese
		// by region.
		int[] indices = { 1, 3, 4, 5, 7, 8, 9, 10, 11, 12 };
		for( int i = 0; i < languages.length; ++ i ) {
			Locale.setDefault( new Locale( languages[ i ] ) );
			assertEquals( languages[ i ], indices[ i ], util.GetLocalLanguage() );
		}
	}
	
	@Test
	public void chineseDependsOnTheRegionAndUnlistedLanguagesGiveEnglish() {
		String[][] locales = { { "zh", "TW" }, { "zh", "HK" }, { "zh", "MO" }, { "zh", "SG" }, { "zh", "CN" }, { "sv", "SE" } };
		// Only Taiwan, Hong Kong and Macau give 2; Singapore gives 1, the same as English, and
		// Swedish, being unlisted, also falls back to 1.
		int[] indices = { 2, 2, 2, 1, 0, 1 };
		for( int i = 0; i < locales.length; ++ i ) {
			Locale.setDefault( new Locale( locales[ i ][ 0 ], locales[ i ][ 1 ] ) );
			assertEquals( Arrays.toString( locales[ i ] ), indices[ i ], util.GetLocalLanguage() );
		}
	}
	
	@Test
	public void networkTypeIsTheTelephonyServices() {
		telephony().setNetworkType( TelephonyManager.NETWORK_TYPE_LTE );
		assertEquals( TelephonyManager.NETWORK_TYPE_LTE, util.GetNetworkType( activity ) );
	}
	
	@Test
	public void simOperatorIsTheTelephonyServices() {
		telephony().setSimOperator( "46001" );
		assertEquals( "46001", util.GetSimOperator( activity ) );
	}
	
	@Test
	public void mobileCellAtMinus90DbmGivesThreeForEachCellType() {
		// RSSI, RSCP and RSRP are each set to -90, so every cell type must map through the same
		// dBm thresholds.
		List< CellInfo > cells = Arrays.asList(
				gsmCell( -90 ),
				CellInfoWcdmaBuilder.newBuilder().setCellSignalStrength(
						CellSignalStrengthWcdmaBuilder.newBuilder().setRscp( -90 ).build() ).build(),
				CellInfoLteBuilder.newBuilder().setCellSignalStrength(
						CellSignalStrengthLteBuilder.newBuilder().setRsrp( -90 ).build() ).build() );
		for( CellInfo cell : cells ) {
			setMobileCells( cell );
			assertEquals( cell.toString(), 3, util.GetSignalStrength( activity ) );
		}
	}
	
	@Test
	public void mobileDbmStepsAtEachThreshold() {
		int[] dbms = { -75, -76, -85, -86, -95, -96, -100, -101, -108, -109 };
		// Each pair straddles one boundary: -75 and above gives 5, down to -85 gives 4, to -95
		// gives 3, to -100 gives 2, to -108 gives 1, and -109 or lower gives 0.
		int[] levels = { 5, 4, 4, 3, 3, 2, 2, 1, 1, 0 };
		for( int i = 0; i < dbms.length; ++ i ) {
			setMobileCells( gsmCell( dbms[ i ] ) );
			assertEquals( dbms[ i ] + " dBm", levels[ i ], util.GetSignalStrength( activity ) );
		}
		// With an empty cell list and no Wi-Fi set, the result is the top level, 5.
		setMobileCells();
		assertEquals( "no cell", 5, util.GetSignalStrength( activity ) );
	}
	
	@Test
	public void wifiGivesFiveLevelsAndNoNetworkGivesMinusOne() {
		ConnectivityManager cm = ( ConnectivityManager )activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		shadowOf( cm ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true ) );
		// Robolectric's calculateSignalLevel gives this share of the top level, numLevels - 1.
		ShadowWifiManager.setSignalLevelInPercent( 1f );
		// A full share of numLevels - 1 gives 4, so Wi-Fi is read on a scale of five levels, 0 to
		// 4.
		assertEquals( 4, util.GetSignalStrength( activity ) );
		shadowOf( cm ).setActiveNetworkInfo( null );
		// With no active network at all, the result is -1, not a signal level.
		assertEquals( -1, util.GetSignalStrength( activity ) );
	}
	
	@Test
	public void presentAssetIsFound() {
		assertEquals( 1, util.FindAssetsResourcesInAPK( activity, "stored.ogg" ) );
	}
	
	@Test
	public void uncompressedAssetSizeIsItsByteCount() throws Exception {
		assertEquals( asset( "stored.ogg" ).length, util.GetAssetsResourceSize( activity, "stored.ogg" ) );
	}
	
	@Test
	public void copyInStepsReportsProgressAndEndsEqual() throws Exception {
		byte[] expected = asset( "stored.ogg" );
		assertEquals( expected.length, util.StartCopy( activity, "stored.ogg", target() ) );
		// One step copies 1024 bytes and the return value is cumulative, so the second step
		// returning the full length means the asset is 1025 to 2048 bytes long.
		assertEquals( 1024, util.Copying( 1 ) );
		assertEquals( expected.length, util.Copying( 1 ) );
		// After the last byte, a further step returns 0 to mark the finished copy.
		assertEquals( 0, util.Copying( 1 ) );
		assertArrayEquals( expected, Files.readAllBytes( new File( target() ).toPath() ) );
	}
	
	@Test
	public void copyAssetWritesTheWholeFile() throws Exception {
		// The one-shot copy returns 0 on success, not the byte count.
		assertEquals( 0, util.CopyAssetsResourcesTo( activity, "stored.ogg", target() ) );
		assertArrayEquals( asset( "stored.ogg" ), Files.readAllBytes( new File( target() ).toPath() ) );
	}
	
	@Test
	public void openUriStartsAViewIntent() {
		assertEquals( 0, util.OpenUri( activity, "https://example.com/wilds" ) );
		// Robolectric records the started intent in place of launching anything, so its action and
		// data can be checked.
		Intent started = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, started.getAction() );
		assertEquals( Uri.parse( "https://example.com/wilds" ), started.getData() );
	}
	
	@Test
	public void missingAssetGivesMinusOne() {
		assertEquals( -1, util.FindAssetsResourcesInAPK( activity, "missing.ogg" ) );
		assertEquals( -1, util.StartCopy( activity, "missing.ogg", target() ) );
		assertEquals( -1, util.CopyAssetsResourcesTo( activity, "missing.ogg", target() ) );
	}
	
	@Test
	public void compressedAssetSizeComesFromTheStream() throws Exception {
		// The size query cannot give this asset's length and returns -1, yet StartCopy still
		// reports its full length.
		assertEquals( -1, util.GetAssetsResourceSize( activity, "compressed.txt" ) );
		assertEquals( asset( "compressed.txt" ).length, util.StartCopy( activity, "compressed.txt", target() ) );
	}
	
	@Test
	public void copyInStepsRefusesMisuseAndTruncatesALongerTarget() throws Exception {
		byte[] expected = asset( "stored.ogg" );
		// A failed start or a failed write ends the copy, so the next start is not refused.
		assertEquals( -1, util.StartCopy( activity, "stored.ogg", new File( target(), "missing" ).getPath() ) );
		assertEquals( -2, util.Copying( 1 ) );
		// Opening /dev/full succeeds, but writes to it fail, so the first step returns -1.
		assertEquals( expected.length, util.StartCopy( activity, "stored.ogg", "/dev/full" ) );
		assertEquals( -1, util.Copying( 1 ) );
		// The target starts twice as long as the asset, so the final comparison proves that
		// StartCopy truncates it.
		Files.write( new File( target() ).toPath(), new byte[ expected.length * 2 ] );
		assertEquals( expected.length, util.StartCopy( activity, "stored.ogg", target() ) );
		// A second start while a copy is open is refused with -2 and leaves the first copy
		// running.
		assertEquals( -2, util.StartCopy( activity, "stored.ogg", target() ) );
		// Zero steps is refused with -3.
		assertEquals( -3, util.Copying( 0 ) );
		assertEquals( 0, util.Copying( 10 ) );
		assertArrayEquals( expected, Files.readAllBytes( new File( target() ).toPath() ) );
	}
}
