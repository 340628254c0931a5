/*
 * Plays a one-player card solitaire as an AWT applet. Cards are the numbers 1 to 52, with suit
 * (n-1)/13 and rank (n-1)%13+1; they are dealt into six columns of six and a hand of sixteen, and
 * are moved onto four foundations by clicking or dragging. A background thread waits on the
 * MediaTracker for the two sheet images, cuts them into card, darkened and back images, computes
 * the layout and deals; later the same run method plays the win animation. Mouse handlers hit-test
 * the board and change the shared arrays ba, te, di, sq and op through checkset, daiken and
 * sqncheck. They then call cardcheck to learn whether any move remains, and playgame to redraw the
 * off-screen board, which paint copies to the screen.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

public class stonewal extends Applet implements ActionListener, MouseListener, MouseMotionListener, Runnable {
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed directly by card number 1 to 52, so cardini never fills slots 0 and 53; darkimg[k]
	 * is the darkened twin of cardimg[k], used to mark a selection.
	 */
	Image cardimg[] = new Image[54];
	Image darkimg[] = new Image[54];
	/**
	 * One back design per card-wide crop of back.gif, at most 13; backnum chooses the one drawn.
	 * Static, so there is one array per class rather than one per instance.
	 */
	static Image backimg[] = new Image[13];
	Image cdimg;
	Image bkimg;
	Image dkimg;
	Graphics gfix;
	Graphics gbf;
	Graphics gdr;
	Image imgfix;
	Image imgbf;
	Image imgdr;
	MediaTracker mt;

	Thread th = null;
	int mtnum;

	/**
	 * Row 0 of each column holds its card count and rows 1 to 30 hold the cards from the top of
	 * the pile down to the playable bottom card; 0 marks an empty slot. Because the count sits in
	 * row 0, ba[ba[0][i]][i] reads 0 for an empty column, and checkset treats a 0 target as an
	 * empty column.
	 */
	int ba[][] = new int[31][6];	/* 場の札				*/
	/**
	 * Only the first tenum entries are live; each removal shifts the later entries down by one and
	 * zeroes the freed slot, so the hand stays packed.
	 */
	int te[] = new int[16];			/* 手持ちの札			*/
	/**
	 * For foundation i, di[0][i] is its suit index 0 to 3, di[1][i] its top rank (0 means empty)
	 * and di[2][i] the top card number used for drawing.
	 */
	int di[][] = new int[3][4];		/* 台場の札				*/
	/**
	 * sq is kept by sqncheck; op decides drawing: rows at or past op[i] are face up, while rows
	 * above it alternate, odd rows shown as backs and even rows face up.
	 */
	int sq[] = new int[6];			/* 縦並びの開始場所		*/
	int op[] = new int[6];			/* 表示されている開始場所 */
	static int cdw;					/* カード画像の幅		*/
	static int cdh;					/* カード画像の高さ		*/
	static int backmax;			/* 裏画像数				*/
	static int backnum;			/* 裏画像指定			*/
	static boolean chngfl;			/* 設定変更				*/
	/**
	 * stfl chooses the suit rule used in checkset and sqncheck: 0 same suit, 1 suit indices of
	 * different parity, 2 same parity, 3 any suit.
	 */
	static int stfl;				/* スートチェックフラグ	*/
	/**
	 * bafl chooses what an empty column accepts: 1 only rank 13, 2 any card, 3 rank 13 when difst
	 * is 1, otherwise rank difst-1.
	 */
	static int bafl;				/* ベースチェックフラグ	*/
	/**
	 * sqfl 1 lets only the first card of the bottom run be picked up with the cards below it; sqfl
	 * 2 lets any card inside that run be picked up.
	 */
	static int sqfl;				/* 縦並びチェックフラグ	*/
	/**
	 * When false, cardcheck always reports a move, so the no-more-moves message never appears and
	 * restart keeps the first deal.
	 */
	static boolean msgfl;			/* 終了メッセージ		*/
	int difst;						/* 台場の開始カード		*/
	int w;							/* 場の札の横の間隔		*/
	int h;							/* 場の札の縦の間隔		*/
	int ht;							/* 手持ちの札の縦の間隔	*/
	/**
	 * Count of cards on the foundations; 52 means the game is won.
	 */
	int dinum;						/* 台場の札の表の数		*/
	int tenum;						/* 手持ちの札の数		*/

	Button trybt;
	Button setbt;
	int bax;				/* 場の札の左端				*/
	int bay;				/* 場の札の上端				*/
	int tex;				/* 手持ちの札の左端			*/
	int tey;				/* 手持ちの札の上端			*/
	int dix;				/* 台場の左端				*/
	int diy;				/* 台場の上端				*/
	int disth;				/* 場の札の上と下の間隙	*/
	int dsh;				/* 場の札の縦の表示間隔	*/
	/**
	 * Number of rows a column can show at the normal step h; cardini recomputes it to what fits,
	 * and longer columns are drawn with a smaller step.
	 */
	int dspm = 21;			/* 場の札の最大行数		*/
	int chox;				/* 選択された列				*/
	int choy;				/* 選択された行				*/
	boolean chofl;			/* 選択フラグ				*/
	/**
	 * Area code under the press: 0 nothing, 1 hand card, 2 empty column, 3 face-up column card, 4
	 * foundation. mouseReleased uses the same codes for the release point.
	 */
	int prspl;				/* 押されたカード位置		*/
	int dr1stx;				/* 押した位置(Drag判定用)	*/
	int dr1sty;
	boolean dspfl;
	boolean finishfl;		/* 終了フラグ				*/
	/**
	 * True from a press until the first drag event, so the still background is rendered into imgdr
	 * only once per drag.
	 */
	boolean drgst;
	int drx;
	int dry;
	int distx;
	int disty;
	int bfx;
	int bfy;
	/**
	 * bfpl is 1 for a selected hand card or 3 for a selected column card; bfy is the hand index or
	 * column row, and bfx is the column.
	 */
	int bfpl;				/* 選択カードの位置			*/
	boolean hntfl;			/* ヒントボタン				*/
	int hntcnt;				/* クリックボタン数			*/

	/**
	 * Offset of the board inside the applet; every mouse position is shifted by it before
	 * hit-testing.
	 */
	final int zx = 8;
	final int zy = 38;
	int allx;
	int ally;

	Font f1 = new Font( "TimesRoman", Font.BOLD, 30 );
	String kans = "CONGRATULATION!";
	/**
	 * Measured once when the object is built, so the win message can be centred with (allx -
	 * kanlen) / 2.
	 */
	int kanlen = getFontMetrics(f1).stringWidth(kans);

	public void init() {
		setLayout(null);
		// The board leaves a zx margin on each side and 61 pixels for the title strip above and
		// the footer below.
		allx = getSize().width - zx * 2;
		ally = getSize().height - 61;
		setBackground( new Color( 208,158, 0 ) );
		setForeground( Color.black );
		// imgfix holds the whole applet surface: dspset draws the frame into it once, and paint
		// copies the board buffer into it at (zx, zy).
		imgfix = createImage( this.getSize().width, this.getSize().height );
		gfix = imgfix.getGraphics();
		setBackground( new Color( 0, 128, 0 ) );
		setForeground( Color.black );
		// imgbf is the board that every drawing method targets; imgdr keeps the still background
		// during a drag.
		imgbf = createImage( allx, ally );
		gbf = imgbf.getGraphics();
		imgdr = createImage( allx, ally );
		gdr = imgdr.getGraphics();
		dspfl = true;
		mtnum = 0 ;
		msgfl = true;
		add( trybt = new Button( "開　始" ) );
		trybt.setBounds( 50, 10, 60, 20 );
		add( setbt = new Button( "設　定" ) );
		setbt.setBounds( 130, 10, 60, 20 );
		trybt.addActionListener( this );
		setbt.addActionListener( this );
		addMouseListener( this );
		addMouseMotionListener( this );
		mt = new MediaTracker( this );
		// Both sheets go under tracker ID 0, and run waits on that ID before reading their sizes;
		// the images load asynchronously, so sizes are unknown here.
		cdimg = getImage( getCodeBase(), "trump.gif" );
		mt.addImage( cdimg, 0 );
		bkimg = getImage( getCodeBase(), "back.gif" );
		mt.addImage( bkimg, 0 );
		backnum = 1;
		dspset( gfix );
	}
	/**
	 * Must run after ID 0 has loaded and cdw, cdh and backmax are set, because it builds every
	 * card image and the layout that all drawing and hit-testing use.
	 */
	public void cardini() {
		mt = new MediaTracker( this );
		ImageFilter filter = new DarkFilter();
		// The whole sheet is darkened once and then cropped exactly like the normal sheet, so
		// darkimg[k] lines up with cardimg[k].
		ImageProducer producer = new FilteredImageSource( cdimg.getSource(), filter );
		dkimg = createImage( producer );
		mt.addImage( dkimg, 1 );
		for ( int i = 0; i < 4; i++) {
			for ( int j = 0; j < 13; j++ ) {
				// Sheet row i is the suit and column j the rank: for i=2, j=0 the number is 27,
				// which decodes back to suit (27-1)/13 = 2 and rank (27-1)%13+1 = 1.
				int k = i * 13 + j + 1;
				cardimg[k] = createImage( new FilteredImageSource( cdimg.getSource(), new CropImageFilter( j*cdw, i*cdh, cdw, cdh ) ) );
				darkimg[k] = createImage( new FilteredImageSource( dkimg.getSource(), new CropImageFilter( j*cdw, i*cdh, cdw, cdh ) ) );
				mt.addImage( cardimg[k], 1 );
				mt.addImage( darkimg[k], 1 );
			}
		}
		for ( int i = 0; i < backmax; i++) {
			backimg[i] = createImage( new FilteredImageSource( bkimg.getSource(), new CropImageFilter( i*cdw, 0, cdw, cdh ) ) );
			mt.addImage( backimg[i], 1 );
		}
		bafl = 2;		/* ベースチェックフラグの設定	*/
		stfl = 1;		/* スートチェックフラグの設定	*/
		sqfl = 1;		/* 縦並びチェックフラグの設定	*/
		difst = 1;		/* デフォルトは'A' のみから	*/
		// Seven card widths (the hand plus six columns) and 100 pixels of margin are subtracted,
		// and the rest is split over the five gaps between columns.
		w = (allx - cdw * 7 - 100) / 5;
		// h is the step between rows, chosen so that dspm rows plus two card heights fit. It is
		// held between cdh/6.4 and cdh/5+1, then dspm is recomputed from it. For example, with
		// ally 539 and cdh 96: (539-192-10)/20 = 16, which lies inside [15, 20], and dspm becomes
		// 337/16+1 = 22.
		h = (ally - cdh*2 - 10) / (dspm - 1);
		if ( h < (int)(cdh/6.4) )		h = (int)(cdh/6.4);
		else if ( h > cdh/5+1 )	h = cdh/5+1;
		dspm = (ally - cdh*2 - 10) / h + 1;
		// Centres the hand and the six columns horizontally; the 30 pixels separate the hand from
		// the first column.
		tex = (allx - cdw * 7 - w*5 - 30) / 2;
		diy = (ally - cdh*2 - h*(dspm-1) - 5) / 2;
		tey = diy;
		bax = tex + cdw + 30;
		// The foundations start above the second column; the remaining-cards text sits to the
		// right of the fourth foundation.
		dix = bax + cdw + w;
		bay = tey + cdh + 5;
		// Sixteen hand cards take fifteen steps, so the full hand fills the height between the top
		// and bottom margins.
		ht = (ally - diy * 2 - cdh) / 15;
		// Vertical room for the row offsets of a squeezed column. A column with more than dspm
		// cards uses step disth/(mai-1)+1, so for example disth 300 with 26 cards gives 13.
		disth = ally - bay - cdh;
		restart();
	}
	/**
	 * Clears all piles, resets the selection, hint and finish state, marks the game ready with
	 * mtnum 2, then deals until cardcheck reports at least one move.
	 */
	public void restart() {
		for ( int i = 0; i < 6; i++) {
			for ( int j = 0; j < 31; j++ )
				ba[j][i] = 0;
		}
		for ( int i = 0; i < 4; i++) {
			for ( int j = 0; j < 3; j++ )
				di[j][i] = 0;
		}
		for ( int i = 0; i < 16; i++)
			te[i] = 0;
		tenum = 16;
		dinum = 0;
		chofl = false;
		finishfl = true;
		hntfl = false;
		hntcnt = 0;
		mtnum = 2;
		do {
			cardset();
		}
		while( !cardcheck() );
	}
	/**
	 * Shuffles the numbers 1 to 52 by swapping position i with a random position from i to 51; the
	 * last position needs no swap. Entries 0 to 35 then go to the columns, one column at a time,
	 * and entries 36 to 51 go to the hand.
	 */
	public void cardset() {
		int[] rd = new int[52];					/* ランダム受け入れエリア */
		for ( int i = 0; i < 52; i++ )
			rd[i] = i + 1;
		for ( int i = 0; i < 51; i++ ) {		/* カードのランダム変換処理 */
			int num = (int) (Math.random() * (52 - i));
			int es = rd[num + i];
			rd[num + i] = rd[i];
			rd[i] = es;
		}
		int num = 0; 							/* ベースカード群に入れ込む処理 */
		for ( int i = 0; i < 6; i++ ) {
			for ( int j = 0; j < 6; j++ ) {
				ba[j+1][i] = rd[num];
				num++;
			}
			// A count of 6 with sq and op at 6 makes the bottom card the only run and draws rows
			// 1, 3 and 5 as backs.
			ba[0][i] = 6;
			sq[i] = 6;
			op[i] = 6;
		}
		for ( int i = 0; i < 16; i++ ) {
			te[i] = rd[num];
			num++;
		}
	}
	/**
	 * Only composes the buffers; update is overridden to call it directly, so the screen is never
	 * cleared between frames.
	 */
	public void paint( Graphics g ) {
		gfix.drawImage( imgbf, zx, zy, this );
		g.drawImage( imgfix, 0, 0, this );
	}
	public void update( Graphics g ) {
		paint( g );
	}
	/**
	 * Creates the thread only when none is recorded. stop only clears th and does not halt a
	 * running run, which ends by itself.
	 */
	public void start() {
		if ( th == null ) {
			th = new Thread( this );
			th.start();
		}
		repaint();
	}
	public void stop() {
		if ( th != null ) {
			th = null;
		}
	}
	public void destroy() {
		gfix.dispose();
		gbf.dispose();
		gdr.dispose();
		removeMouseListener( this );
		removeMouseMotionListener( this );
	}
	public void run() {
		// mtnum below 2 means the images are still loading. mtnum equal to 2 with all 52 cards on
		// the foundations means a win was just reached and the animation should run.
		if ( mtnum < 2 ) {
			dspfl = true;
			while ( !mt.checkID( 0, true ) ) {
				openwait( gbf );
				try { Thread.sleep( 500 ); }
				catch( InterruptedException e ) {}
			}
			// The card sheet is 13 cards across and 4 down; the +1 tolerates a sheet one pixel
			// short, so a width of 935 still gives cdw 72.
			cdw = (cdimg.getWidth( this ) + 1 ) / 13;
			cdh = (cdimg.getHeight( this ) + 1 ) / 4;
			// The number of card-wide backs in back.gif, capped at 13 to fit backimg.
			backmax = (bkimg.getWidth( this ) + 1) / cdw;
			if ( backmax > 13 ) backmax = 13;

			mtnum = 1;
			openwait( gbf );

			cardini();
			while ( !mt.checkID( 1, true ) ) {
				openwait(gbf);
				try { Thread.sleep( 500 ); }
				catch( InterruptedException e ) {}
			}

			mtnum = 2;
			// Clears th so that start, or playgame on a win, can create a fresh thread later.
			stop();
			playgame( gbf );
		} else if ( mtnum == 2 && dinum == 52 ) {
			// mtnum goes from 3 to 17, so kansei shows 1 to 15 characters of the 15-letter
			// message. It ends at 17, so later calls to playgame draw the whole text instead of
			// starting another thread.
			for( int i = 0; i < 15; i++ ) {
				mtnum++;
				kansei( gbf );
				try { Thread.sleep( 150 ); }
				catch( InterruptedException e ) {}
			}
			stop();
		}
	}
	/**
	 * Blinks the loading text: dspfl flips on each call, and the text is drawn only every other
	 * call, 500 ms apart. It reads Loading while mtnum is 0 and Setting afterwards.
	 */
	public void openwait( Graphics g ) {
		g.setColor( getBackground() );
		g.fillRect( 0, 0, allx, ally );
		g.setFont( new Font( "TimesRoman", Font.BOLD, 26 ) );
		g.setColor( new Color( 255, 255, 0) );
		if ( !dspfl ) dspfl = true;
		else {
			dspfl = false;
			if ( mtnum == 0 ) g.drawString( "Loading .....", (allx-130)/2, (ally-120)/2 );
			else			  g.drawString( "Setting .....", (allx-130)/2, (ally-120)/2 );}
		repaint();
	}
	public void kansei( Graphics g ) {
		// Draws without clearing: each call overdraws the same prefix plus one more character. It
		// needs mtnum from 3 to 17 for the substring bounds to hold.
		g.drawString( kans.substring( 0, mtnum-2 ), (allx - kanlen) / 2, ally / 2 );
		repaint();
	}
	/**
	 * Drawn once into gfix from init: a fixed frame, the title and the footer, plus darker and
	 * lighter lines around the board area that give it a sunken edge.
	 */
	public void dspset( Graphics g ) {
		g.setColor( new Color( 208, 158, 0) );
		g.fillRect( 0, 0, getSize().width, getSize().height );
		g.setColor( Color.black );
		g.drawRect(  5,  5, getSize().width-11, getSize().height-26 );
		g.drawLine( 5, zy-3, allx+zx+2, zy-3 );
		g.setFont( new Font( "TimesRoman", Font.BOLD, 26 ) );
		g.drawString( "S  T  O  N  E  W  A  L  L", allx-485, 30 );
		g.setFont( new Font( "TimesRoman" , Font.PLAIN, 12 ) );
		g.drawString( "S t o n e w a l l  Ver1.1", 15, ally + 54 );
		g.drawString( "Copyright (c) 2006- Kobo  All rights reserved", allx - 235, ally + 54 );
		g.setColor( new Color( 0, 96, 0) );
		g.drawLine( zx-2, zy-2, allx+zx+1, zy-2 );
		g.drawLine( zx-2, zy-1, allx+zx, zy-1 );
		g.drawLine( zx-2, zy,   zx-2, ally+zy+1 );
		g.drawLine( zx-1, zy,   zx-1, ally+zy );
		g.setColor( new Color( 0, 158, 0) );
		g.drawLine( allx+zx+1, zy-1, allx+zx+1, ally+zy+1 );
		g.drawLine( allx+zx,   zy,   allx+zx,   ally+zy+1 );
		g.drawLine( zx,   ally+zy, allx+zx-1,   ally+zy );
		g.drawLine( zx-1, ally+zy+1, allx+zx-1, ally+zy+1 );
	}
	/**
	 * Redraws the whole board into g: it clears it, then draws the remaining count, the hand, the
	 * foundations, the columns, the no-moves message and the win state, then asks for a repaint.
	 */
	public void playgame( Graphics g ) {
		int mai;

		g.setColor( getBackground() );
		g.fillRect( 0, 0, allx, ally);
		g.setColor( Color.black );
		g.setFont( new Font( "TimesRoman", Font.BOLD, 14 ));
		g.drawString( "残り枚数：" + (52-dinum), dix + 4*(cdw+w), diy+20 );
		g.setColor( new Color( 0, 158, 0) );

		if( tenum > 0 ) {
			for ( int i = 0; i < tenum; i++ )
				g.drawImage( cardimg[te[i]], tex, tey + ht * i, this );
			// A selected hand card is drawn again, darkened, over its normal image.
			if ( chofl && (bfpl==1)) g.drawImage( darkimg[te[bfy]], tex, tey + bfy * ht, this );
		} else	g.drawRect( tex, tey, cdw-1, cdh-1 );

		for ( int i = 0; i < 4; i++ ) {
			int prx = dix + i * (cdw+w);
			if ( di[1][i] == 0)
				g.drawRect( prx, diy, cdw-1, cdh-1 );
			else
				g.drawImage( cardimg[di[2][i]], prx, diy, this );
		}

		for ( int i = 0; i < 6; i++ ) {
			int prx = bax + i * (cdw+w);
			mai = ba[0][i];
			if ( mai > 0) {
				dsh = h;
				if ( mai > dspm ) dsh = disth / (mai - 1)+1;
				// In the selected column, every card from the selected row bfy down is darkened to
				// show the run that would move.
				if ( chofl && (bfpl == 3) && (bfx == i) ) {
					for ( int j = 1; j <= mai; j++) {
						int pry = bay + j * dsh - dsh;
						if ( j >= op[i] ) {
							if ( j >= bfy) g.drawImage( darkimg[ba[j][i]], prx, pry, this );
							else		   g.drawImage( cardimg[ba[j][i]], prx, pry, this );
						} else if ( j % 2 == 1) g.drawImage( backimg[backnum], prx, pry, this );
						else					g.drawImage( cardimg[ba[j][i]], prx, pry, this );
					}
				} else {
					for ( int j = 1; j <= mai; j++) {
						int pry = bay + j * dsh - dsh;
						if ( j >= op[i] ) {
							g.drawImage( cardimg[ba[j][i]], prx, pry, this );
						} else if ( j % 2 == 1) g.drawImage( backimg[backnum], prx, pry, this );
						else					g.drawImage( cardimg[ba[j][i]], prx, pry, this );
					}
				}
			} else g.drawRect( prx, bay, cdw-1, cdh-1 );
		}

		if( !finishfl ) {
			g.setColor( Color.red );
			g.setFont( new Font( "TimesRoman", Font.BOLD, 14 ));
			g.drawString( "これ以上、", dix + 4*(cdw+w), diy+50 );
			g.drawString( "置けません。", dix + 4*(cdw+w), diy+70 );
		}
		if( dinum == 52 ) {
			g.setColor( Color.black );
			g.setFont( f1 );
			// The first redraw after a win, while mtnum is still 2, starts the animation thread,
			// which raises mtnum; later redraws take the else branch and draw the whole message.
			if ( mtnum == 2 ) {
				th = new Thread( this );
				th.start();
			} else g.drawString( kans, (allx - kanlen) / 2, ally / 2 );
			// Set true so the no-moves message is not drawn once the game is won.
			finishfl = true;
		}
		repaint();
	}
	/**
	 * Draws the part of the drag background that matches the top of playgame; dragimgba or
	 * dragimgte then add the piles without the carried cards. The font set here is still in effect
	 * for the message.
	 */
	public void dragimgfx( Graphics g ) {
		g.setColor( getBackground() );
		g.fillRect( 0, 0, allx, ally);
		g.setColor( Color.black );
		g.setFont( new Font( "TimesRoman", Font.BOLD, 14 ));
		g.drawString( "残り枚数：" + (52-dinum), dix + 4*(cdw+w), diy+20 );
		g.setColor( new Color( 0, 158, 0) );
		for ( int i = 0; i < 4; i++ ) {
			int prx = dix + i * (cdw+w);
			if ( di[1][i] == 0)
				g.drawRect( prx, diy, cdw-1, cdh-1 );
			else
				g.drawImage( cardimg[di[2][i]], prx, diy, this );
		}
		if( !finishfl ) {
			g.setColor( Color.red );
			g.drawString( "これ以上、", dix + 4*(cdw+w), diy+50 );
			g.drawString( "置けません。", dix + 4*(cdw+w), diy+70 );
		}
	}
	/**
	 * Same column drawing as playgame, except that column chox stops above row choy, because those
	 * cards follow the pointer.
	 */
	public void dragimgba( Graphics g ) {
		int mai;

		g.setColor( new Color( 0, 158, 0) );
		if( tenum > 0 ) {
			for ( int i = 0; i < tenum; i++ )
				g.drawImage( cardimg[te[i]], tex, tey + ht * i, this );
		} else	g.drawRect( tex, tey, cdw-1, cdh-1 );
		for ( int i = 0; i < 6; i++ ) {
			int prx = bax + i * (cdw+w);
			mai = ba[0][i];
			if ( mai > 0) {
				dsh = h;
				if ( mai > dspm ) dsh = disth / (mai - 1)+1;
				if ( chox == i ) {
					for ( int j = 1; j < choy; j++) {
						int pry = bay + j * dsh - dsh;
						if ( j >= op[i] ) g.drawImage( cardimg[ba[j][i]], prx, pry, this );
						else if ( j % 2 == 1) g.drawImage( backimg[backnum], prx, pry, this );
						else					g.drawImage( cardimg[ba[j][i]], prx, pry, this );
					}
				} else {
					for ( int j = 1; j <= mai; j++) {
						int pry = bay + j * dsh - dsh;
						if ( j >= op[i] ) g.drawImage( cardimg[ba[j][i]], prx, pry, this );
						else if ( j % 2 == 1) g.drawImage( backimg[backnum], prx, pry, this );
						else					g.drawImage( cardimg[ba[j][i]], prx, pry, this );
					}
				}
			} else g.drawRect( prx, bay, cdw-1, cdh-1 );
		}
	}
	/**
	 * Leaves out only hand card choy; the cards below it keep their places, so a gap shows where
	 * it was.
	 */
	public void dragimgte( Graphics g ) {
		int mai;

		g.setColor( new Color( 0, 158, 0) );
		if( tenum > 0 ) {
			for ( int i = 0; i < tenum; i++ )
				if( i != choy ) g.drawImage( cardimg[te[i]], tex, tey + ht * i, this );
		} else	g.drawRect( tex, tey, cdw-1, cdh-1 );
		for ( int i = 0; i < 6; i++ ) {
			int prx = bax + i * (cdw+w);
			mai = ba[0][i];
			if ( mai > 0) {
				dsh = h;
				if ( mai > dspm ) dsh = disth / (mai - 1)+1;
				for ( int j = 1; j <= mai; j++) {
					int pry = bay + j * dsh - dsh;
					if ( j >= op[i] ) g.drawImage( cardimg[ba[j][i]], prx, pry, this );
					else if ( j % 2 == 1) g.drawImage( backimg[backnum], prx, pry, this );
					else					g.drawImage( cardimg[ba[j][i]], prx, pry, this );
				}
			} else g.drawRect( prx, bay, cdw-1, cdh-1 );
		}
	}
	/**
	 * Called on each drag event: restores the still background from imgdr, then draws the carried
	 * run at the pointer minus the press offset, spaced with the same step as its column.
	 */
	public void dragameba( Graphics g ) {
		g.drawImage( imgdr, 0, 0, this );
		int mai = ba[0][chox];
		dsh = h;
		if ( mai > dspm ) dsh = disth / (mai - 1)+1;
		for ( int i = choy; i <= mai; i++ )
			g.drawImage( cardimg[ba[i][chox]], drx, dry + (i - choy) * dsh, this );
	}
	public void dragamete( Graphics g ) {
		g.drawImage( imgdr, 0, 0, this );
		g.drawImage( cardimg[te[choy]], drx, dry, this );
	}
	public void actionPerformed( ActionEvent e ) {
		// The buttons wait until run has loaded the cards and dealt.
		if ( mtnum < 2 ) return;
		if ( e.getSource() == trybt ) {
			restart();
			playgame( gbf );
		} else if ( e.getSource() == setbt ) {
			chngfl = false;
			// chngfl is cleared before the settings dialog is shown and tested after setVisible
			// returns; when it is true, a new game is dealt under the new settings.
			SetStw setei = new SetStw(getFrame(), "設　　定　　変　　更", true);
			setei.setVisible(true);
			if ( chngfl ) {
				chngfl = false;
				restart();
				playgame( gbf );
			}
		}
		return;
	}
	/**
	 * Records what lies under the press and where inside the card it was pressed (distx, disty),
	 * so a drag keeps the card at the same grip point.
	 */
	public void mousePressed( MouseEvent e ) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int taka;
		int sitenx = 0;
		int siteny = 0;
		int mai;
		drgst = true;
		chox = 0;
		choy = 0;
		prspl = 0;
		dr1stx = x;
		dr1sty = y;
		if (x >= tex && x <= tex + cdw && y >= tey && y <= tey+cdh+ tenum*ht - ht ) {
			if ( tenum > 0 ) {
				for ( int i = 0; i < tenum; i++ ) {
					siteny = tey + i * ht;
					if ( i == tenum-1 ) taka = cdh;
					else				taka = ht;
					// Each hand card owns a band ht high, except the last, which owns a full card
					// height; for example, with tey 10 and ht 20, y = 35 falls in card 1's band
					// (30, 50].
					if ( y > siteny && y <= siteny + taka ) {
						prspl = 1;
						choy = i;
						distx = x-tex;
						disty = y-siteny;
					}
				}
			}
		} else if ( x >= bax && x <= bax + cdw*6 + w*5 && y >= bay ) {
			for ( int i = 0; i < 6; i++ ) {
				sitenx = bax + i * (cdw+w);
				if ( x >= sitenx && x <= sitenx + cdw ) {
					mai = ba[0][i];
					chox = i;
					if ( mai != 0) {
						dsh = h;
						if ( mai > dspm ) dsh = disth / (mai-1)+1;
						// Only rows from op[i] down can be hit, and dsh is computed as in drawing
						// so hits match what is shown; the bottom card owns a full card height.
						for ( int j = op[i]; j <= mai; j++ ) {
							if ( j == mai )	taka = cdh;
							else			taka = dsh;
							siteny = bay + j * dsh - dsh;
							if ( y >= siteny && y < siteny + taka ) {
								choy = j;
								distx = x-sitenx;
								disty = y-siteny;
								prspl = 3;
								return;
							}
						}
					} else {
						// An empty column counts only inside the outline of its first card.
						if ( y >= bay && y <= bay + cdh ) {
							prspl = 2;
							break;
						}
					}
				}
			}
		} else if ( x >= dix && x <= dix + cdw*4 + w*3 && y >= diy && y <= diy + cdh ) {
			for ( int i = 0; i < 4; i++ ) {
				sitenx = dix + i * (cdw+w);
				if ( x >= sitenx && x <= sitenx + cdw ) {
					chox = i;
					prspl = 4;
					break;
				}
			}
		}
	}
	/**
	 * Hit-tests the release point the same way as the press, giving rlspl, canx and cany. It then
	 * treats the gesture as a click or as a drop, tests again for remaining moves and redraws.
	 */
	public void mouseReleased( MouseEvent e ) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;
		int sitenx, siteny;
		int nxnum;
		int bfnum = 0;
		int mai;
		int num;
		int canx = 0;
		int cany = 0;
		int rlspl = 0;
		int taka;

		boolean okfl;
		if (x >= tex && x <= tex + cdw && y >= tey && y <= tey+cdh+ tenum*ht - ht ) {
			if ( tenum > 0 ) {
				for ( int i = 0; i < tenum; i++ ) {
					siteny = tey + i * ht;
					if ( i == tenum-1 ) taka = cdh;
					else				taka = ht;
					if ( y > siteny && y <= siteny + taka ) {
						rlspl = 1;
						cany = i;
					}
				}
			}
		} else if ( x >= bax && x <= bax + cdw*6 + w*5 && y >= bay ) {
			columns:
			for ( int i = 0; i < 6; i++ ) {
				sitenx = bax + i * (cdw+w);
				if ( x >= sitenx && x <= sitenx + cdw ) {
					mai = ba[0][i];
					canx = i;
					if ( mai != 0) {
						dsh = h;
						if ( mai > dspm ) dsh = disth / (mai-1)+1;
						for ( int j = op[i]; j <= mai; j++ ) {
							if ( j == mai )	taka = cdh;
							else			taka = dsh;
							siteny = bay + j * dsh - dsh;
							if ( y >= siteny && y < siteny + taka ) {
								cany = j;
								rlspl = 3;
								break columns;
							}
						}
					} else {
						if ( y >= bay && y <= bay + cdh ) {
							rlspl = 2;
							break;
						}
					}
				}
			}
		} else if ( x >= dix && x <= dix + cdw*4 + w*3 && y >= diy && y <= diy + cdh ) {
			for ( int i = 0; i < 4; i++ ) {
				sitenx = dix + i * (cdw+w);
				if ( x >= sitenx && x <= sitenx + cdw ) {
					canx = i;
					rlspl = 4;
					break;
				}
			}
		}
		sitenx = Math.abs( x - dr1stx );
		siteny = Math.abs( y - dr1sty );
		// A click means the pointer moved less than 7 pixels on each axis and was released on the
		// same cell it was pressed on.
		if ( siteny < 7 && sitenx < 7 && prspl > 0 && (chox == canx) && (choy == cany) ) {
			// The first click plays a card straight to a foundation if it fits; otherwise it
			// selects that card.
			if ( !chofl ) {
				switch( rlspl ) {
 case 1:
	if ( tenum > 0 ) {
		bfnum = te[cany];
		if ( !daiken( bfnum, 1, cany, true, 0 ) ) {
			bfpl = 1;
			bfy = cany;
			chofl = true;
		}
	}
	break;
 case 3:
	mai = ba[0][canx];
	if ( mai > 0 ) {
		if ( mai == cany ) {
			bfnum = ba[mai][canx];
			if ( !daiken( bfnum, 3, canx, true, 0 ) ) {
				chofl = true;
				bfpl = 3;
				bfx = canx;
				bfy = cany;
			}
		} else if ( sqfl == 1 ) {
			if ( sq[canx] == cany ) {
				chofl = true;
				bfpl = 3;
				bfx = canx;
				bfy = cany;
			}
		} else if ( sqfl == 2 ) {
			if ( sq[canx] <= cany ) {
				chofl = true;
				bfpl = 3;
				bfx = canx;
				bfy = cany;
			}
		}
	}
	break;
				}
			} else {
				// The second click always clears the selection, then tries to move the selected
				// card or run to the clicked target.
				chofl = false;
				switch ( rlspl ) {
 case 2:
	switch ( bfpl ) {
 case 1:
		bfnum = te[bfy];
		// A target of 0 makes checkset apply the empty-column rule in bafl.
		if ( checkset( 0, bfnum, 0, false ) ) {
			ba[0][canx] = 1;
			ba[1][canx] = te[bfy];
			tenum--;
			if ( bfy != tenum ) {
				for ( int i = bfy; i < tenum; i++ )
					te[i] = te[i+1];
				te[tenum] = 0;
			} else te[tenum] = 0;
			sq[canx] = 1;
			op[canx] = 1;
		}
		break;
 case 3:
		mai = ba[0][bfx];
		bfnum = ba[bfy][bfx];
		if ( checkset( 0, bfnum, 0, false ) ) {
			// A run that starts at row 1 is already a whole column, so moving it to an empty
			// column would change nothing.
			if ( bfy > 1 ) {
				for ( int i = bfy; i <= mai; i++ ) {
					ba[i-bfy+1][canx] = ba[i][bfx];
					ba[i][bfx] = 0;
				}
				ba[0][canx] = mai - bfy + 1;
				ba[0][bfx] = bfy - 1;
				// Turns over hidden cards when the first face-up row leaves. For example, in a
				// column of 6 with op 6, moving row 6 sets op to 4, so row 5 turns up; then 4 goes
				// to 2, revealing row 3, and 2 goes to 1, revealing row 1.
				if ( bfy == op[bfx] ) {
					if ( op[bfx] == 4 || op[bfx] == 6 )
						op[bfx]--;
					op[bfx]--;
				}
				op[canx] = 1;
				if ( bfy == sq[bfx] ) sqncheck( bfx );
				sq[canx] = 1;
			}
		}
		break;
	}
	break;
 case 3:
	mai = ba[0][canx];
	nxnum = ba[mai][canx];
	switch ( bfpl ) {
 case 1:
		bfnum = te[bfy];
		if ( checkset( nxnum, bfnum, 0, true ) ) {
			// A column holds at most 30 rows, so adding one card needs mai below 30.
			if ( mai < 30 ) {
				tenum--;
				ba[0][canx]++;
				ba[mai+1][canx] = te[bfy];
				if ( bfy == tenum ) te[tenum] = 0;
				else {
					for (int i = bfy; i < tenum; i++)
						te[i] = te[i+1];
					te[tenum] = 0;
				}
			}
		}
		break;
 case 3:
		if ( canx != bfx ) {
			num = ba[0][bfx];
			okfl = false;
			if ( num == bfy ) {
				okfl = true;
				bfnum = ba[num][bfx];
			} else if ( sqfl == 1 ) {
				if ( sq[bfx] == bfy ) {
					okfl = true;
					bfnum = ba[sq[bfx]][bfx];
				}
			} else if ( sqfl == 2 ) {
				if ( sq[bfx] <= bfy ) {
					okfl = true;
					bfnum = ba[bfy][bfx];
				}
			}
			if ( okfl ) {
				if ( checkset( nxnum, bfnum, 0, true ) ) {
					// The moved run has num-bfy+1 cards, so the target ends with mai+num-bfy+1
					// rows; for example mai 20, num 12, bfy 3 gives 30, which still fits.
					if ( mai + num - bfy < 30 ) {
						for ( int i = bfy; i <= num; i++ ) {
							ba[mai+i-bfy+1][canx] = ba[i][bfx];
							ba[i][bfx] = 0;
						}
						ba[0][canx] = mai + num - bfy + 1;
						ba[0][bfx] = bfy - 1;
						if ( bfy == op[bfx] ) {
							if ( op[bfx] == 4 || op[bfx] == 6 )
								op[bfx]--;
							op[bfx]--;
						}
						if ( bfy == sq[bfx] ) sqncheck( bfx );
					}
				}
			}
		}
		break;
	}
	break;
 case 4:
	switch ( bfpl ) {
 case 1:
		bfnum = te[bfy];
		// canx+1 makes daiken test only the foundation dropped on, and ff true moves the card if
		// it fits.
		if ( bfnum > 0 ) daiken( bfnum, 1, bfy, true, canx+1 );
		break;
 case 3:
		bfnum = ba[bfy][bfx];
		// Only the bottom card of a column may go to a foundation.
		if ( bfnum > 0 && bfy == ba[0][bfx] ) daiken( bfnum, 3, bfx, true, canx+1 );
		break;
	}
	break;
				}
			}
		} else if ( prspl > 0 ) {
			switch( rlspl ) {
 case 2:
	switch ( prspl ) {
 case 1:
		bfnum = te[choy];
		if ( bfnum > 0 && checkset( 0, bfnum, 0, false ) ) {
			ba[0][canx] = 1;
			ba[1][canx] = te[choy];
			tenum--;
			if ( choy != tenum ) {
				for ( int i = choy; i < tenum; i++ )
					te[i] = te[i+1];
				te[tenum] = 0;
			} else te[tenum] = 0;
			sq[canx] = 1;
			op[canx] = 1;
		}
		break;
 case 3:
		mai = ba[0][chox];
		okfl = false;
		if ( mai == choy ) okfl = true;
		else if ( sqfl == 1 ) {
			if ( sq[chox] == choy ) okfl = true;
		} else if ( sqfl == 2 ) {
			if ( sq[chox] <= choy ) okfl = true;
		}
		bfnum = ba[choy][chox];
		if ( okfl && bfnum > 0 && choy > 0 ) {
			if ( checkset( 0, bfnum, 0, false ) ) {
				if ( choy > 1 ) {
					for ( int i = choy; i <= mai; i++ ) {
						ba[i-choy+1][canx] = ba[i][chox];
						ba[i][chox] = 0;
					}
					ba[0][canx] = mai - choy + 1;
					ba[0][chox] = choy - 1;
					if ( choy == op[chox] ) {
						if ( op[chox] == 4 || op[chox] == 6 )
							op[chox]--;
						op[chox]--;
					}
					op[canx] = 1;
					if ( choy == sq[chox] ) sqncheck( chox );
					sq[canx] = 1;
				}
			}
		}
		break;
	}
	break;
 case 3:
	mai = ba[0][canx];
	nxnum = ba[mai][canx];
	switch ( prspl ) {
 case 1:
		bfnum = te[choy];
		if ( bfnum > 0 && checkset( nxnum, bfnum, 0, true ) ) {
			if ( mai < 30 ) {
				tenum--;
				ba[0][canx]++;
				ba[mai+1][canx] = te[choy];
				if ( choy == tenum ) te[tenum] = 0;
				else {
					for (int i = choy; i < tenum; i++)
						te[i] = te[i+1];
					te[tenum] = 0;
				}
			}
		}
		break;
 case 3:
		if ( canx != chox ) {
			num = ba[0][chox];
			okfl = false;
			if ( num == choy ) {
				okfl = true;
			} else if ( sqfl == 1 ) {
				if ( sq[chox] == choy ) okfl = true;
			} else if ( sqfl == 2 ) {
				if ( sq[chox] <= choy ) okfl = true;
			}
			bfnum = ba[choy][chox];
			if ( okfl && bfnum > 0 && choy > 0 ) {
				if ( checkset( nxnum, bfnum, 0, true ) ) {
					if ( mai + num - choy < 30 ) {
						for ( int i = choy; i <= num; i++ ) {
							ba[mai+i-choy+1][canx] = ba[i][chox];
							ba[i][chox] = 0;
						}
						ba[0][canx] = mai + num - choy + 1;
						ba[0][chox] = choy - 1;
						if ( choy == op[chox] ) {
							if ( op[chox] == 4 || op[chox] == 6 )
								op[chox]--;
							op[chox]--;
						}
						if ( choy == sq[chox] ) sqncheck( chox );
					}
				}
			}
		}
		break;
	}
	break;
 case 4:
	switch ( prspl ) {
 case 1:
		bfnum = te[choy];
		if ( bfnum > 0 ) daiken( bfnum, 1, choy, true, canx+1 );
		break;
 case 3:
		bfnum = ba[choy][chox];
		if ( bfnum > 0 && choy == ba[0][chox] ) daiken( bfnum, 3, chox, true, canx+1 );
		break;
	}
	break;
			}
		}
		// finishfl drives the no-more-moves message, which playgame shows when it is false.
		finishfl = cardcheck();
		playgame( gbf );
	}
	/**
	 * A hint needs two button-3 clicks in the strip right of the board, within the top 10 pixels,
	 * with no mouse movement between them; cardcheck with hntfl set then selects the source of the
	 * first move it finds.
	 */
	public void mouseClicked( MouseEvent e ) {
		int x = e.getX();
		int y = e.getY();
		int p = e.getButton();
		if( x > allx + zx + 2 && y < 10 && p == 3 ) {
			hntcnt++;
			if ( hntcnt == 2 ) {
				hntcnt = 0;
				hntfl = true;
				chofl=false;
				bfpl = bfx = bfy = 0;
				cardcheck();
				playgame( gbf );
			}
		}
	}
	public void mouseMoved( MouseEvent e ) {
		hntcnt = 0;
		hntfl = false;
	}
	public void mouseEntered( MouseEvent e ) {}
	public void mouseExited( MouseEvent e ) {}
	/**
	 * Drags only when the press hit a card and nothing is selected by clicking. The first event
	 * renders the background into imgdr; every later event redraws from it.
	 */
	public void mouseDragged( MouseEvent e ) {
		int x = e.getX() - zx;
		int y = e.getY() - zy;

		if ( prspl > 0 && !chofl ) {
			drx = x-distx;
			dry = y-disty;
			if ( drgst ) {
				drgst = false;
				dragimgfx( gdr );
				switch( prspl ) {
 case 1:
	if ( tenum > 0 ) dragimgte( gdr );
	break;
 case 3:
	if ( op[chox] <= choy && choy > 0 ) dragimgba( gdr );
	break;
				}
			}
			switch( prspl ) {
 case 1:
	if ( tenum > 0 ) dragamete( gbf );
	break;
 case 3:
	if ( op[chox] <= choy && choy > 0 ) dragameba( gbf );
	break;
			}
			repaint();
		}
	}

	/**
	 * Tests whether card bn may be placed on card nn (0 means an empty column). ud gives the
	 * direction, 0 one rank lower and 1 one rank higher, and akfl lets ranks wrap between 13 and
	 * 1.
	 */
	public boolean checkset( int nn, int bn, int ud, boolean akfl ) {
		boolean flg = false;
		boolean ofl = false;
		int nc;
		int ns;
		int bc;
		int bs;
		if ( bn > 0 ) {
			nc = (nn - 1) % 13 + 1;
			ns = (nn - 1) / 13;
			bc = (bn - 1) % 13 + 1;
			bs = (bn - 1) / 13;
			if ( nn == 0 ) {
				switch ( bafl ) {
 case 1:
	if ( bc == 13 ) flg = true;
	break;
 case 2:
	flg = true;
	break;
 case 3:
	if ( difst == 1 ) {
		if ( bc == 13 ) flg = true;
	} else {
		if ( bc == difst - 1 ) flg = true;
	}
	break;
				}
			} else if ( bc > 0 ) {
				switch ( ud ) {
 case 0:
	if ( akfl ) {
		// With wrap, a target of rank 1 counts as 14, so rank 13 fits on it: card 26 (rank 13,
		// suit 1) on card 1 (rank 1, suit 0) passes, and with stfl 1 the suit parities 1 and 0
		// differ.
		if ( nc == 1 ) nc = 14;
	}
	if ( bc+1 == nc ) ofl = true;
	break;
 case 1:
	if ( akfl ) {
		if ( nc == 13 ) nc = 0;
	}
	if ( bc-1 == nc ) ofl = true;
	break;
 case 2:
	if ( akfl ) {
		if ( (bc == 1 && nc == 13) || (bc==13 && nc==1) ) ofl = true;
	}
	if ( !ofl ) {
		if ( (bc-1 == nc) || (bc+1 == nc) ) ofl = true;
	}
	break;
				}
				if ( ofl ) {
					// The rank step passed, so the suit rule in stfl makes the final decision.
					switch ( stfl ) {
 case 0:
	if ( bs == ns ) flg = true;
	break;
 case 1:
	if ( bs%2 != ns%2 ) flg = true;
	break;
 case 2:
	if ( bs%2 == ns%2 ) flg = true;
	break;
 case 3:
	flg = true;
	break;
					}
				}
			}
		}
		return flg;
	}
	/**
	 * Tests whether card num can go onto a foundation and, when ff is true, moves it there and
	 * removes it from the hand (pl 1, index xx) or from the bottom of column xx (pl 3). dp 0 takes
	 * the first foundation that fits; dp above 0 tests only foundation dp-1.
	 */
	public boolean daiken( int num, int pl, int xx, boolean ff, int dp ) {
		boolean sfl = false;
		int ncd;
		int nst;
		int bst;
		int bcd;
		int stn = 0;
		if ( num > 0 ) {
			ncd = (num - 1) % 13 + 1;
			nst = (num - 1) / 13;
			if ( dp <= 0 ) {
				for ( int i = 0; i < 4; i++ ) {
					bst = di[0][i];
					bcd = di[1][i];
					stn = i;
					if ( bcd == 0 ) {
						// An empty foundation takes rank difst; an occupied one takes the next
						// rank of its suit, so a foundation topped by card 31 (suit 2, rank 5)
						// takes card 32.
						if ( ncd == difst ) {
							sfl = true;
							break;
						}
					} else if ( bcd+1 == ncd ) {
						if ( bst == nst ) {
							sfl = true;
							break;
						}
					}
				}
			} else {
				dp--;
				stn = dp;
				bst = di[0][dp];
				bcd = di[1][dp];
				if ( bcd == 0 ) {
					if ( ncd == difst ) sfl = true;
				} else if ( bcd+1 == ncd ) {
					if ( bst == nst ) sfl = true;
				}
			}
			if ( sfl && ff ) {
				di[1][stn] = ncd;
				di[2][stn] = num;
				dinum++;
				di[0][stn] = nst;
				switch ( pl ) {
 case 1:
	te[xx] = 0;
	tenum--;
	if ( tenum != xx ) {
		for ( int i = xx; i < tenum; i++ )
			te[i] = te[i+1];
		te[tenum] = 0;
	}
	break;
 case 3:
	int mai = ba[0][xx];
	ba[mai][xx] = 0;
	ba[0][xx]--;
	// Same op rule as a column move, so removing the first face-up row reveals the card above it;
	// sqncheck then rebuilds the run start.
	if ( op[xx] == mai ) {
		if ( op[xx] == 4 || op[xx] == 6 )
			op[xx]--;
		op[xx]--;
	}
	sqncheck( xx );
	break;
				}
			}
		}
		return sfl;
	}
	/**
	 * Walks up from the bottom card through the face-up rows while each card above is one rank
	 * higher and meets the suit rule, and sets sq to the highest row reached. For example, with op
	 * 2, ranks 9, 8, 7 in rows 2 to 4 and alternating parities under stfl 1, sq becomes 2.
	 */
	public void sqncheck( int x ) {
		int mai = ba[0][x];
		if ( mai == 0 ) sq[x] = 0;
		else if ( mai == 1 ) sq[x] = 1;
		else if ( op[x] == mai ) sq[x] = mai;
		else if ( mai > op[x] ) {
			sq[x] = op[x];
			int bfnum = ba[mai][x];
			int bfcd = (bfnum - 1) % 13 + 1;
			int bfst = (bfnum - 1) / 13;
			for ( int i = mai-1; i >= op[x]; i-- ) {
				int nxnum = ba[i][x];
				int nxcd = (nxnum - 1) % 13 + 1;
				int nxst = (nxnum - 1) / 13;
				if ( bfcd+1 != nxcd ) {
					sq[x] = i+1;
					return;
				}
				boolean fl = false;
				switch ( stfl ) {
 case 0:
	if ( bfst == nxst ) fl = true;
	break;
 case 1:
	if ( bfst%2 != nxst%2 ) fl = true;
	break;
 case 2:
	if ( bfst%2 == nxst%2 ) fl = true;
	break;
 case 3:
	fl = true;
	break;
				}
				if ( !fl ) {
					sq[x] = i+1;
					return;
				}
				bfcd = nxcd;
				bfst = nxst;
			}
		}
	}
	/**
	 * Looks for any legal move in a fixed order: hand card to a foundation or a column, column
	 * bottom card to a foundation, then column to column. It returns at the first one found, and
	 * when hntfl is set it also selects that move's source as a hint.
	 */
	public boolean cardcheck() {
		boolean chkfl = false;

		if ( tenum > 0 ) {
			for ( int i = 0; i < tenum; i++ ) {
				int bfnum = te[i];
				if ( daiken( bfnum, 1, i, false, 0 ) ) {
					if ( hntfl ) {
						bfy = i;
						bfpl = 1;
						chofl = true;
					}
					chkfl = true;
					break;
				}
				for ( int j = 0; j < 6; j++ ) {
					int mai = ba[0][j];
					if ( mai > 0) {
						int nxnum = ba[mai][j];
						if ( checkset( nxnum, bfnum, 0, true ) ) {
							if ( mai < 30 ) {
								if ( hntfl ) {
									bfy = i;
									bfpl = 1;
									chofl = true;
								}
								chkfl = true;
								break;
							}
						}
					}
				}
				if ( chkfl ) break;
			}
		}
		if ( !chkfl ) {
			search:
			for ( int i = 0; i < 6; i++ ) {
				int mai = ba[0][i];
				// For an empty column, mai is 0 and this reads the count cell, which is 0, so
				// checkset uses the empty-column rule.
				int nxnum = ba[mai][i];
				if ( mai > 0 && daiken( nxnum, 3, i, false, 0 ) ) {
					if ( hntfl ) {
						bfx = i;
						bfy = mai;
						bfpl = 3;
						chofl = true;
					}
					chkfl = true;
					break;
				}
				for ( int j = 0; j < 6; j++ ) {
					if ( i != j ) {
						int num = ba[0][j];
						if ( num > 0 ) {
							int bfnum = ba[num][j];
							if ( checkset( nxnum, bfnum, 0, true ) ) {
								if ( mai < 30 ) {
									// A bottom card that is its own run can move; moving it into
									// an empty column counts only if it is not its column's only
									// card.
									if ( sq[j] == num ) {
										if ( mai != 0 || num > 1 ) {
											if ( hntfl ) {
												bfx = j;
												bfy = num;
												bfpl = 3;
												chofl = true;
											}
											chkfl = true;
											break;
										}
									} else if ( num > 1 ) {
										bfnum = ba[num-1][j];
										if ( daiken( bfnum, 3, j, false, 0 ) ) {
											if ( hntfl ) {
												bfx = j;
												bfy = num;
												bfpl = 3;
												chofl = true;
											}
											chkfl = true;
											break;
										}
									}
								}
							}
							// Also tests moving the whole bottom run, starting at row sq[j], onto
							// the target, within the 30-row limit.
							if ( sqfl > 0 && ( mai != 0 || sq[j] > 1 ) ) {
								bfnum = ba[sq[j]][j];
								if ( checkset( nxnum, bfnum, 0, true ) ) {
									if ( mai + num - sq[j] < 30 ) {
										if ( hntfl ) {
											bfx = j;
											bfy = sq[j];
											bfpl = 3;
											chofl = true;
										}
										chkfl = true;
										break;
									}
								}
							}
							if ( sq[j] == 2 && num > sq[j] ) {
								for ( int k = num; k > sq[j]; k-- ) {
									bfnum = ba[sq[j]][j];
									if ( checkset( nxnum, bfnum, 0, true ) ) {
										if ( mai + num - k < 30 ) {
											if ( k > 1 ) {
												bfnum = ba[k-1][j];
												if ( daiken( bfnum, 3, j, false, 0 ) ) {
													if ( hntfl ) {
														bfx = j;
														bfy = sq[j];
														bfpl = 3;
														chofl = true;
													}
													chkfl = true;
													break search;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				if ( chkfl ) break;
			}
		}
		// With msgfl off or the game won, a move is always reported, so neither the message nor a
		// redeal loop is triggered.
		if ( !msgfl || dinum == 52 )	chkfl = true;
		return chkfl;
	}
	/**
	 * Walks up the parent containers to the enclosing Frame, which owns the settings dialog; it
	 * returns null when no Frame encloses the applet.
	 */
	public Frame getFrame() {
		Container frame;
		for ( frame = getParent(); !(frame instanceof Frame); frame = frame.getParent() ) {
			if ( frame == null ) {
				return null;
			}
		}
		return (Frame)frame;
	}
}
