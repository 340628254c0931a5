/*
 * Checks the stonewal applet's dealing, settings, moves, hints and win message by sending it real
 * AWT events and reading its fields. Each test opens a fresh viewer window in launch and waits for
 * the loader thread, and close disposes every frame afterwards. setup overwrites the board arrays
 * so a test starts from a known position, and hand, column and foundation turn a slot into applet
 * coordinates for mouse. Settings such as stfl, bafl and msgfl are static fields of stonewal, so a
 * value a test sets stays in place for later tests in the same JVM.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the applet hosted by the applet viewer stand-in, with the events a player makes. Suits:
 * 0 spades, 1 hearts, 2 clubs, 3 diamonds.
 */
class StonewalTest {
	stonewal a;

	@BeforeEach
	void launch() throws Exception {
		AppletViewer.main( new String[0] );
		// The applet is component 0 of the showing frame; frames of earlier tests were disposed by
		// close, so they are no longer showing.
		for ( Frame f : Frame.getFrames() )
			if ( f.isShowing() ) a = (stonewal) f.getComponent( 0 );
		// Joining the loader for up to 20 seconds lets the card sheets load before a test reads
		// cdw or the deal; a null th means there is nothing to wait for.
		Thread loader = a.th;
		if ( loader != null ) loader.join( 20000 );
	}
	@AfterEach
	void close() {
		for ( Frame f : Frame.getFrames() ) f.dispose();
	}

	/**
	 * Ids run 1 to 52 with rank 1 to 13, so 0 can mean an empty slot; the 5 of hearts is 1 * 13 +
	 * 5 = 18.
	 */
	static int id( int rank, int suit ) {
		return suit * 13 + rank;
	}
	/** Lays out columns (top to bottom, face up), the hand and the foundations' top cards. */
	void setup( int cols[][], int hand[], int founds[] ) {
		// left counts every card still on the board or in hand, so dinum = 52 - left is the number
		// on the foundations.
		int left = hand.length;
		for ( int c = 0; c < 6; c++ ) {
			int col[] = c < cols.length ? cols[c] : new int[0];
			// Row 0 holds the column's card count, rows 1 to count hold its cards top to bottom,
			// and later rows are zeroed; { 6 of spades } gives ba[0] = 1 and ba[1] = 6.
			for ( int r = 0; r < 31; r++ ) a.ba[r][c] = r == 0 ? col.length : r <= col.length ? col[r-1] : 0;
			// op = 1 makes the whole column face up, and sqncheck then recomputes sq for the new
			// cards.
			a.op[c] = 1;
			a.sqncheck( c );
			left += col.length;
		}
		Arrays.fill( a.te, 0 );
		System.arraycopy( hand, 0, a.te, 0, hand.length );
		a.tenum = hand.length;
		for ( int i = 0; i < 4; i++ ) {
			int f = i < founds.length ? founds[i] : 0;
			// A top card f splits into suit, rank and id; f = id( 12, 3 ) = 51 gives (51 - 1) / 13
			// = 3 and (51 - 1) % 13 + 1 = 12, and an empty foundation gets 0 in all three.
			a.di[0][i] = f > 0 ? (f - 1) / 13 : 0;
			a.di[1][i] = f > 0 ? (f - 1) % 13 + 1 : 0;
			a.di[2][i] = f;
		}
		a.dinum = 52 - left;
		// Nothing is selected and finishfl is true, so the stuck test can see a later click turn
		// finishfl false.
		a.chofl = false;
		a.finishfl = true;
	}
	int[] cards( int c ) {
		int r[] = new int[a.ba[0][c]];
		for ( int i = 0; i < r.length; i++ ) r[i] = a.ba[i+1][c];
		return r;
	}
	int[] hand( int i ) {
		// Aims 10 and 5 pixels inside hand slot i, as hand cards sit ht apart below the board
		// origin zx, zy.
		return new int[] { a.zx + a.tex + 10, a.zy + a.tey + i * a.ht + 5 };
	}
	int[] column( int c, int row ) {
		// row is 1-based like ba; columns are cdw + w apart and cards h apart down a column.
		return new int[] { a.zx + a.bax + c * (stonewal.cdw + a.w) + 10, a.zy + a.bay + (row - 1) * a.h + 5 };
	}
	int[] foundation( int i ) {
		return new int[] { a.zx + a.dix + i * (stonewal.cdw + a.w) + 10, a.zy + a.diy + 10 };
	}
	void mouse( int id, int p[], int button ) throws Exception {
		MouseEvent e = new MouseEvent( a, id, System.currentTimeMillis(), 0, p[0], p[1], 1, false, button );
		// invokeAndWait returns only after the applet has handled the event on the event thread,
		// so the next assertion sees the result.
		EventQueue.invokeAndWait( () -> a.dispatchEvent( e ) );
	}
	void click( int p[], int button ) throws Exception {
		mouse( MouseEvent.MOUSE_PRESSED, p, button );
		mouse( MouseEvent.MOUSE_RELEASED, p, button );
		mouse( MouseEvent.MOUSE_CLICKED, p, button );
	}
	void click( int p[] ) throws Exception {
		click( p, MouseEvent.BUTTON1 );
	}
	void drag( int from[], int to[] ) throws Exception {
		mouse( MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1 );
		// A drag step at the midpoint comes before the one at the target, so the applet sees
		// movement between press and release.
		mouse( MouseEvent.MOUSE_DRAGGED, new int[] { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 }, MouseEvent.BUTTON1 );
		mouse( MouseEvent.MOUSE_DRAGGED, to, MouseEvent.BUTTON1 );
		mouse( MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1 );
	}
	static void press( Button b ) {
		// dispatchEvent runs the button's listeners in the calling thread before it returns.
		b.dispatchEvent( new ActionEvent( b, ActionEvent.ACTION_PERFORMED, b.getLabel() ) );
	}
	/** Presses 設定 and, while the modal dialog is up, lets act change it and close it. */
	void settings( Consumer<SetStw> act ) throws Exception {
		// The press opens a modal dialog that blocks its thread until the dialog closes, so it
		// runs on a thread of its own.
		Thread t = new Thread( () -> press( a.setbt ) );
		t.start();
		SetStw d = null;
		// Polls every 100 ms, for about 10 seconds at most, until a SetStw is showing.
		for ( int i = 0; d == null && i < 100; i++ ) {
			Thread.sleep( 100 );
			for ( Window w : Window.getWindows() )
				if ( w instanceof SetStw && w.isShowing() ) d = (SetStw) w;
		}
		SetStw dialog = d;
		// act must close the dialog; while it stays open t stays blocked and the assertFalse below
		// fails after the 10 second join.
		EventQueue.invokeAndWait( () -> act.accept( dialog ) );
		t.join( 10000 );
		assertFalse( t.isAlive() );
	}
	void assertNewDeal() {
		// seen counts each id over the six columns and the whole hand array; index 0 collects the
		// empty slots.
		int seen[] = new int[53];
		for ( int c = 0; c < 6; c++ ) {
			// A fresh deal is 6 columns of 6 plus 16 hand cards, 36 + 16 = 52, each card once,
			// none on a foundation and nothing selected.
			assertEquals( 6, a.ba[0][c] );
			for ( int r = 1; r <= 6; r++ ) seen[a.ba[r][c]]++;
		}
		assertEquals( 16, a.tenum );
		for ( int t : a.te ) seen[t]++;
		for ( int i = 1; i <= 52; i++ ) assertEquals( 1, seen[i], "card " + i );
		assertEquals( 0, a.dinum );
		assertFalse( a.chofl );
		assertTrue( a.cardcheck() );
	}

	@Test
	void startLoadsTheSheetsAndDeals() {
		assertEquals( 80, stonewal.cdw );
		assertEquals( 96, stonewal.cdh );
		assertEquals( 4, stonewal.backmax );
		assertNewDeal();
	}
	@Test
	void startButtonDealsAgain() throws Exception {
		setup( new int[][] { { id( 6, 0 ) } }, new int[] { id( 5, 1 ) }, new int[0] );
		click( hand( 0 ) );
		assertTrue( a.chofl );
		EventQueue.invokeAndWait( () -> press( a.trybt ) );
		assertNewDeal();
	}
	@Test
	void settingsOkChangesTheRulesAndRedeals() throws Exception {
		setup( new int[][] { { id( 9, 1 ) } }, new int[] { id( 5, 1 ) }, new int[0] );
		settings( d -> {
			// Box i stands for bafl i + 1, so box 1 shows the bafl of 2 in force when this test
			// runs.
			assertTrue( d.bacb[1].getState() );
			// With cdw 80 this x is 20 + 180 + 5 = 205, and (205 - 20) / 90 = 2 picks the third
			// back.
			int x = d.bkx + 2 * (stonewal.cdw + 10) + 5;
			d.dispatchEvent( new MouseEvent( d, MouseEvent.MOUSE_PRESSED, 0, 0, x, d.bky + 5, 1, false, MouseEvent.BUTTON1 ) );
			d.bacb[0].setState( true );
			press( d.okbt );
		} );
		assertEquals( 2, stonewal.backnum );
		assertEquals( 1, stonewal.bafl );
		assertNewDeal();
		// An empty column now takes only a K.
		setup( new int[][] { { id( 2, 0 ), id( 12, 0 ) }, {} }, new int[] { id( 13, 1 ) }, new int[0] );
		// The queen of spades may not go to the empty column while bafl is 1, but the king of
		// hearts from the hand may.
		drag( column( 0, 2 ), column( 1, 1 ) );
		assertArrayEquals( new int[] { id( 2, 0 ), id( 12, 0 ) }, cards( 0 ) );
		drag( hand( 0 ), column( 1, 1 ) );
		assertArrayEquals( new int[] { id( 13, 1 ) }, cards( 1 ) );
	}
	@Test
	void settingsCancelAndCloseBoxChangeNothing() throws Exception {
		int col[] = { id( 9, 1 ), id( 3, 2 ) };
		setup( new int[][] { col }, new int[0], new int[0] );
		// Cancel and the close box both drop the change to bacb, so bafl stays 2 and the column is
		// not redealt.
		settings( d -> { d.bacb[0].setState( true ); press( d.cancelbt ); } );
		settings( d -> { d.bacb[0].setState( true ); d.dispatchEvent( new WindowEvent( d, WindowEvent.WINDOW_CLOSING ) ); } );
		assertEquals( 2, stonewal.bafl );
		assertArrayEquals( col, cards( 0 ) );
	}
	@Test
	void clickSendsAHandCardAndABottomCardToTheirFoundation() throws Exception {
		setup( new int[][] { { id( 9, 1 ), id( 2, 0 ) } }, new int[] { id( 7, 2 ), id( 1, 0 ) }, new int[0] );
		// The ace of spades goes up from the hand, then the 2 of spades follows from the column's
		// bottom, leaving 2 cards in play.
		click( hand( 1 ) );
		click( column( 0, 2 ) );
		assertEquals( id( 2, 0 ), a.di[2][0] );
		assertEquals( 1, a.tenum );
		assertArrayEquals( new int[] { id( 9, 1 ) }, cards( 0 ) );
		assertEquals( 2, 52 - a.dinum );
	}
	@Test
	void selectThenClickMovesToTheTarget() throws Exception {
		setup( new int[][] { { id( 6, 0 ) }, { id( 10, 1 ) }, { id( 9, 0 ), id( 8, 1 ) }, { id( 4, 2 ), id( 7, 3 ) }, {} },
				new int[] { id( 5, 1 ) }, new int[0] );
		click( hand( 0 ) );
		click( column( 0, 1 ) );
		assertArrayEquals( new int[] { id( 6, 0 ), id( 5, 1 ) }, cards( 0 ) );
		assertEquals( 0, a.tenum );
		click( column( 2, 1 ) );
		click( column( 1, 1 ) );
		assertArrayEquals( new int[] { id( 10, 1 ), id( 9, 0 ), id( 8, 1 ) }, cards( 1 ) );
		assertEquals( 0, a.ba[0][2] );
		// A second click on the same card drops the selection, and a click on a card that does not
		// fit drops it with no move.
		click( column( 3, 2 ) );
		assertTrue( a.chofl );
		click( column( 3, 2 ) );
		assertFalse( a.chofl );
		click( column( 3, 2 ) );
		click( column( 0, 2 ) );
		assertFalse( a.chofl );
		assertArrayEquals( new int[] { id( 4, 2 ), id( 7, 3 ) }, cards( 3 ) );
		click( column( 3, 2 ) );
		// Column 4 is empty, so the 7 of diamonds goes there alone.
		click( column( 4, 1 ) );
		assertArrayEquals( new int[] { id( 7, 3 ) }, cards( 4 ) );
		assertArrayEquals( new int[] { id( 4, 2 ) }, cards( 3 ) );
	}
	@Test
	void dragAndDropMovesARunAndAHandCard() throws Exception {
		setup( new int[][] { { id( 10, 1 ) }, { id( 9, 0 ), id( 8, 1 ) } }, new int[] { id( 1, 2 ), id( 3, 3 ) }, new int[0] );
		drag( column( 1, 1 ), column( 0, 1 ) );
		assertArrayEquals( new int[] { id( 10, 1 ), id( 9, 0 ), id( 8, 1 ) }, cards( 0 ) );
		assertEquals( 0, a.ba[0][1] );
		drag( hand( 0 ), foundation( 2 ) );
		assertEquals( id( 1, 2 ), a.di[2][2] );
		assertArrayEquals( new int[] { id( 3, 3 ) }, Arrays.copyOf( a.te, a.tenum ) );
	}
	@Test
	void movingTheFaceUpCardTurnsTheOneAboveFaceUp() throws Exception {
		setup( new int[][] { { id( 2, 2 ), id( 3, 2 ), id( 4, 3 ), id( 8, 0 ), id( 7, 1 ), id( 5, 0 ) }, { id( 6, 1 ) } },
				new int[0], new int[0] );
		// Only the bottom card, the 5 of spades, is face up; after it moves, the asserts expect op
		// and sq to be 4, where the 8 of spades and 7 of hearts form an ordered run.
		a.op[0] = 6;
		a.sq[0] = 6;
		drag( column( 0, 6 ), column( 1, 1 ) );
		assertArrayEquals( new int[] { id( 6, 1 ), id( 5, 0 ) }, cards( 1 ) );
		assertEquals( 4, a.op[0] );
		assertEquals( 4, a.sq[0] );
	}
	@Test
	void noMoveLeftShowsTheStuckWarningUnlessItIsOff() throws Exception {
		// No column card fits another, and the 5 of spades can start no foundation, so clicking a
		// foundation finds no move.
		setup( new int[][] { { id( 13, 0 ) }, { id( 13, 2 ) }, { id( 12, 0 ) }, { id( 12, 2 ) }, { id( 10, 0 ) }, { id( 10, 2 ) } },
				new int[] { id( 5, 0 ) }, new int[0] );
		click( foundation( 0 ) );
		assertFalse( a.finishfl );
		stonewal.msgfl = false;
		click( foundation( 0 ) );
		assertTrue( a.finishfl );
	}
	@Test
	void theLastCardWinsAndSpellsOutTheMessage() throws Exception {
		// Only the king of diamonds is left, so dinum starts at 51, and up to 10 seconds are
		// allowed for mtnum to reach 17.
		setup( new int[0][], new int[] { id( 13, 3 ) }, new int[] { id( 13, 0 ), id( 13, 1 ), id( 13, 2 ), id( 12, 3 ) } );
		click( hand( 0 ) );
		assertEquals( 52, a.dinum );
		for ( int i = 0; i < 100 && a.mtnum < 17; i++ ) Thread.sleep( 100 );
		assertEquals( 17, a.mtnum );
	}
	@Test
	void twoRightClicksInTheTopRightCornerSelectAHint() throws Exception {
		setup( new int[][] { { id( 9, 1 ) } }, new int[] { id( 7, 2 ), id( 1, 0 ) }, new int[0] );
		// Two right clicks in this corner pick the hint; bfpl 1 with bfy 1 points at the ace of
		// spades in hand slot 1.
		int corner[] = { a.allx + a.zx + 4, 5 };
		click( corner, MouseEvent.BUTTON3 );
		assertFalse( a.chofl );
		click( corner, MouseEvent.BUTTON3 );
		assertTrue( a.chofl );
		assertEquals( 1, a.bfpl );
		assertEquals( 1, a.bfy );
		// The only move: a lone bottom card onto another column.
		setup( new int[][] { { id( 5, 1 ) }, { id( 4, 2 ) } }, new int[0], new int[0] );
		mouse( MouseEvent.MOUSE_MOVED, corner, MouseEvent.NOBUTTON );
		click( corner, MouseEvent.BUTTON3 );
		click( corner, MouseEvent.BUTTON3 );
		assertTrue( a.chofl );
		// bfpl 3 with bfx 1 names column 1, whose 4 of clubs goes onto the 5 of hearts.
		assertEquals( 3, a.bfpl );
		assertEquals( 1, a.bfx );
	}
	@Test
	void aRunPickedAboveTheBottomDoesNotGoToAFoundation() throws Exception {
		int col[] = { id( 6, 0 ), id( 5, 1 ) };
		setup( new int[][] { col }, new int[0], new int[] { id( 5, 0 ) } );
		// The 6 of spades is picked with the 5 of hearts under it, so neither a click nor a drag
		// may put it on the 5 of spades.
		click( column( 0, 1 ) );
		assertTrue( a.chofl );
		click( foundation( 0 ) );
		drag( column( 0, 1 ), foundation( 0 ) );
		assertArrayEquals( col, cards( 0 ) );
		assertEquals( id( 5, 0 ), a.di[2][0] );
		assertEquals( 2, 52 - a.dinum );
	}

	@Test
	void checksetFollowsTheSuitRuleTheWrapAndTheEmptyColumnRule() {
		int six = id( 6, 0 );
		int fives[] = { id( 5, 0 ), id( 5, 1 ), id( 5, 2 ), id( 5, 3 ) };
		// Which of 5 spades, hearts, clubs, diamonds may go on 6 of spades, for stfl 0 .. 3.
		boolean fits[][] = { { true, false, false, false }, { false, true, false, true }, { true, false, true, false }, { true, true, true, true } };
		for ( int st = 0; st < 4; st++ ) {
			stonewal.stfl = st;
			for ( int s = 0; s < 4; s++ ) assertEquals( fits[st][s], a.checkset( six, fives[s], 0, true ), "stfl " + st + " suit " + s );
		}
		assertFalse( a.checkset( six, id( 4, 0 ), 0, true ) );
		// An ace takes a king only when the fourth argument is true; with a target of 0, the empty
		// column, bafl decides which cards go there.
		assertTrue( a.checkset( id( 1, 0 ), id( 13, 1 ), 0, true ) );
		assertFalse( a.checkset( id( 1, 0 ), id( 13, 1 ), 0, false ) );
		stonewal.bafl = 1;
		assertTrue( a.checkset( 0, id( 13, 2 ), 0, false ) );
		assertFalse( a.checkset( 0, id( 12, 2 ), 0, false ) );
		stonewal.bafl = 2;
		assertTrue( a.checkset( 0, id( 12, 2 ), 0, false ) );
		stonewal.bafl = 3;
		assertTrue( a.checkset( 0, id( 13, 2 ), 0, false ) );
		assertFalse( a.checkset( 0, id( 1, 2 ), 0, false ) );
	}
	@Test
	void daikenStartsAFoundationWithAnAceThenFollowsTheSuit() {
		setup( new int[0][], new int[] { id( 1, 0 ), id( 2, 1 ), id( 2, 0 ) }, new int[0] );
		assertFalse( a.daiken( id( 2, 0 ), 1, 2, true, 0 ) );
		assertTrue( a.daiken( id( 1, 0 ), 1, 0, false, 2 ) );
		assertEquals( 3, a.tenum );
		assertTrue( a.daiken( id( 1, 0 ), 1, 0, true, 2 ) );
		assertEquals( id( 1, 0 ), a.di[2][1] );
		assertFalse( a.daiken( id( 2, 1 ), 1, 0, true, 0 ) );
		assertFalse( a.daiken( id( 2, 0 ), 1, 1, true, 1 ) );
		assertTrue( a.daiken( id( 2, 0 ), 1, 1, true, 0 ) );
		assertEquals( id( 2, 0 ), a.di[2][1] );
		assertArrayEquals( new int[] { id( 2, 1 ) }, Arrays.copyOf( a.te, a.tenum ) );
	}
	@Test
	void sqncheckFindsWhereTheOrderedRunBegins() {
		setup( new int[][] { { id( 10, 0 ), id( 9, 1 ), id( 8, 0 ), id( 7, 1 ) }, { id( 13, 0 ), id( 9, 1 ), id( 8, 0 ) },
				{ id( 9, 1 ), id( 8, 3 ), id( 7, 0 ) }, { id( 9, 1 ), id( 8, 0 ), id( 7, 1 ) } }, new int[0], new int[0] );
		a.op[3] = 2;
		a.sqncheck( 3 );
		// Column 1 is one run from row 1; the king breaks column 2 at row 2; hearts then diamonds
		// break column 3 at row 2; column 4 starts at its first face-up row, 2.
		assertArrayEquals( new int[] { 1, 2, 2, 2 }, Arrays.copyOf( a.sq, 4 ) );
		stonewal.stfl = 3;
		a.sqncheck( 2 );
		// With any suit allowed the hearts-diamonds pair no longer breaks column 3, so its run
		// starts at row 1.
		assertEquals( 1, a.sq[2] );
	}
}
