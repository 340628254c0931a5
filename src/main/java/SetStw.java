import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Settings dialog of stonewal. It shows the current values of the applet's static settings and,
 * on OK, writes the choices back into them and sets stonewal.chngfl so that the applet redeals.
 * Cancel and the close box leave everything as it was.
 */
public class SetStw extends Dialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	final int bkx = 20;				/* 裏画像の左端			*/
	final int bky = 40;				/* 裏画像の上端			*/
	/**
	 * Starts at the current back; only OK copies it to stonewal.backnum.
	 */
	int bknum = stonewal.backnum;	/* 選んだ裏画像			*/
	Checkbox stcb[];				/* スートチェック		*/
	Checkbox bacb[];				/* ベースチェック		*/
	Checkbox sqcb[];				/* 縦並びチェック		*/
	Checkbox msgcb;					/* 終了メッセージ		*/
	Button okbt;
	Button cancelbt;

	public SetStw( Frame owner, String title, boolean modal ) {
		super( owner, title, modal );
		setLayout( null );
		int y = bky + stonewal.cdh + 20;
		stcb = group( "スート", new String[] { "同じスート", "違う色", "同じ色", "問わない" }, stonewal.stfl, y );
		// bafl runs 1 to 3, so its box index is bafl - 1; OK adds the 1 back.
		bacb = group( "空いた列", new String[] { "Ｋのみ", "何でも", "開始札の下" }, stonewal.bafl - 1, y + 30 );
		sqcb = group( "縦並び", new String[] { "一番下のみ", "並びの先頭", "並びの途中" }, stonewal.sqfl, y + 60 );
		add( msgcb = new Checkbox( "置けなくなったら知らせる", stonewal.msgfl ) );
		msgcb.setBounds( bkx, y + 90, 250, 20 );
		add( okbt = new Button( "決　定" ) );
		okbt.setBounds( bkx + 100, y + 130, 60, 20 );
		add( cancelbt = new Button( "取　消" ) );
		cancelbt.setBounds( bkx + 200, y + 130, 60, 20 );
		okbt.addActionListener( this );
		cancelbt.addActionListener( this );
		// A click on a card back picks it.
		addMouseListener( new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				// Each back takes cdw + 10 pixels, so a click in the gap picks the back to its
				// left. Integer division rounds towards zero, so the x >= bkx test keeps out
				// clicks just left of the first back.
				int i = (e.getX() - bkx) / (stonewal.cdw + 10);
				if ( e.getX() >= bkx && i < stonewal.backmax && e.getY() >= bky && e.getY() <= bky + stonewal.cdh ) {
					bknum = i;
					repaint();
				}
			}
		} );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				dispose();
			}
		} );
		// The four-choice suit row ends at 20 + 80 + 4 * 110 = 540, so the dialog is never
		// narrower than 560.
		setSize( Math.max( bkx * 2 + stonewal.backmax * (stonewal.cdw + 10), 560 ), y + 170 );
		setLocationRelativeTo( owner );
	}
	/**
	 * This adds one row of choices under a label and returns them; the choice at sel is checked.
	 */
	Checkbox[] group( String name, String items[], int sel, int y ) {
		Label lb = new Label( name );
		add( lb );
		lb.setBounds( bkx, y, 80, 20 );
		CheckboxGroup cg = new CheckboxGroup();
		Checkbox cb[] = new Checkbox[items.length];
		for ( int i = 0; i < items.length; i++ ) {
			add( cb[i] = new Checkbox( items[i], cg, i == sel ) );
			cb[i].setBounds( bkx + 80 + i * 110, y, 110, 20 );
		}
		return cb;
	}
	/**
	 * Returns the first checked index; with none checked it gives the last index.
	 */
	int selected( Checkbox cb[] ) {
		int i = 0;
		while ( i < cb.length - 1 && !cb[i].getState() ) i++;
		return i;
	}
	public void paint( Graphics g ) {
		// The picked back is framed in red, the others in the background colour.
		for ( int i = 0; i < stonewal.backmax; i++ ) {
			int prx = bkx + i * (stonewal.cdw + 10);
			g.drawImage( stonewal.backimg[i], prx, bky, stonewal.cdw, stonewal.cdh, this );
			g.setColor( i == bknum ? Color.red : getBackground() );
			g.drawRect( prx - 3, bky - 3, stonewal.cdw + 5, stonewal.cdh + 5 );
		}
	}
	public void actionPerformed( ActionEvent e ) {
		if ( e.getSource() == okbt ) {
			stonewal.backnum = bknum;
			stonewal.stfl = selected( stcb );
			stonewal.bafl = selected( bacb ) + 1;
			stonewal.sqfl = selected( sqcb );
			stonewal.msgfl = msgcb.getState();
			// Only OK sets chngfl; both buttons close the dialog.
			stonewal.chngfl = true;
		}
		dispose();
	}
}
