/*
 * On macOS, paints row backgrounds behind the table before JTable draws the cells, using painters
 * that UIManager returns as Border objects: alternating stripes for ordinary rows and a separate
 * selection background that depends on whether the table has focus. On other platforms only the
 * normal JTable painting runs.
 */
package se.garravo.speedfeed.component.ui;

import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

import se.garravo.speedfeed.Main;

public class StripedJTable extends JTable {

    public StripedJTable(TableModel model) {
        super(model);
    }

    /**
     * The four painters are looked up once per table, when the instance is created, so a later
     * look-and-feel change does not reach an existing table.
     */
    Border evenRowBorder = UIManager.getBorder("List.evenRowBackgroundPainter");
    Border oddRowBorder = UIManager.getBorder("List.oddRowBackgroundPainter");
    Border selectedBorder = UIManager.getBorder("List.sourceListSelectionBackgroundPainter");
    Border focusSelectedBorder = UIManager.getBorder("List.sourceListFocusedSelectionBackgroundPainter");

    @Override
    protected void paintComponent(Graphics g) {
        int selectedRow = this.getSelectedRow();
        int Ya = 0, Yb = 0, i = 0;
        if (Main.isMac()) {
            // Ya is the top of the current band and Yb its bottom; bands are stacked by row height
            // until one reaches the component height. With rows of 16 and a height of 40, it
            // paints 0–16, 16–32 and 32–48, then stops.
            while (Yb < this.getHeight()) {
                Yb = Ya + this.getRowHeight(i);
                // getSelectedRow gives the lowest selected index, or -1 when nothing is selected,
                // so only one row gets the selection painter even under multi-selection.
                if(selectedRow == i ){
                    if(this.isFocusOwner()){
                        focusSelectedBorder.paintBorder(this , g , 0 , Ya , this.getWidth() , Yb - Ya);
                    }else{
                        selectedBorder.paintBorder(this , g , 0 , Ya , this.getWidth() , Yb - Ya);
                    }
                }else{
                    // Index parity picks the stripe: rows 1, 3, 5 use evenRowBorder and rows 0, 2,
                    // 4 use oddRowBorder.
                    if (i % 2 != 0) {
                        evenRowBorder.paintBorder(this, g, 0, Ya, this.getWidth(), Yb - Ya);
                    } else {
                        oddRowBorder.paintBorder(this, g, 0, Ya, this.getWidth(), Yb - Ya);
                    }
                }
                Ya = Yb;
                i++;
            }
        }
        // Runs after the backgrounds so the cell contents are drawn over the stripes rather than
        // hidden by them.
        super.paintComponent(g);

    }
}
