package se.garravo.speedfeed.component;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the column headers of a table with the look of its own header, the text left aligned
 * like the cells below it.
 */
public class HeaderRenderer implements TableCellRenderer {

	private final TableCellRenderer renderer;

	public HeaderRenderer(JTable table) {
		this.renderer = table.getTableHeader().getDefaultRenderer();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (component instanceof JLabel) {
			((JLabel) component).setHorizontalAlignment(JLabel.LEFT);
		}
		return component;
	}
}
