/*
 * Shows a scrollable grid of images with one selected cell, which is moved by key codes or by
 * pointer taps. Callers add image pairs with addItem, then call layout once to size the cells,
 * fill the row-major cell arrays and decide between vertical centering and a scroll bar. Later
 * they call paint and the input handlers. Selection, firstVisibleRow and scrollOffset are shared
 * by paint, handleKey and pointerReleased: the handlers move the selection and keep scrollOffset
 * equal to firstVisibleRow times cellHeight, and paint shifts every row up by that offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The selection is held as a one-row 2D array of {row, column}, and handlers replace it whole.
 * cells and altCells use the same indices, and only the last row can hold null cells.
 */
public final class ImageGrid extends Component
{

    /**
     * Vector of image items...
     */
    private Vector items = null;

	/**
     * Vector of altimage items...
     */
    private Vector altItems = null;
    /**
     * Selected cell as row and column...
     */
    private int[][] selection = {
        { 0, 0 }
    };

    /**
     * Total number of rows...
     */
    private int rowCount = -1;

    /**
     * Total number of columns...
     */
    private int columnCount = -1;

    /**
     * 2D array for images...
     */
    private Image[][] cells;

	/**
     * 2D array for alternate images...
     */
    private Image[][] altCells;
    /**
     * The cell width...
     */
    private int cellWidth = -1;

    /**
     * The cell height...
     */
    private int cellHeight = -1;

    /**
     * Width of the scroll bar...
     */
    private int scrollBarWidth = 7;

    /**
     * ScrollBar used here...
     */
    private ScrollBar scrollBar;

    /** 
     * Number of visible rows... 
     */
    private int visibleRows;

    /**
     * Color for the selection...
     */
    private int highlightColor = 0x5cc8;

    /**
     * The vertical offset to be used in graphics translate...
     */
    private int scrollOffset = 0;

    /**
     * First visible row...
     */
    private int firstVisibleRow = 0;

    /**
     * Alignment of image (0 = left, 1 = horizontal center)...
     */
    private byte alignment = 1;

    /**
     * Extra margin used twice: it is added to the cell height when padding comes out negative, and
     * it is added to the grid height when layout tests whether the grid fits without scrolling.
     */
    private int extraHeight  = 10;

    /**
     * Constructs the grid image...
     * @param bounds The rectangular area...
     * @param columns Not used, the grid always has two columns...
     */
    public ImageGrid(Bounds bounds, int columns)
    {
        // Copies the caller's rectangle so that layout, which moves posY, never changes the object
        // that was passed in.
        this.bounds = new Bounds(bounds.posX, bounds.posY, bounds.width, bounds.height);
        // Fixes the grid at two columns, so layout takes its fixed-column branch and the columns
        // argument has no effect.
        this.columnCount = 2;    
    }

    /**
     * Needs at least one addItem call first, because it reads the first image and the size of the
     * items vector. It should run once before paint or any input handler.
     */
    public final void layout()
    {
        Image image = null;
        int maxWidth = 0;
        int maxHeight = 0;

        // Finds the widest and the tallest image separately, so the cell size fits every image
        // even when the two maxima come from different images.
        if (this.items != null)
        {
            image = (Image) items.elementAt(0);
            maxWidth = image.getWidth();
            maxHeight = image.getHeight();
            int width = 0;
            int height = 0;
            for (int i = 1; i < items.size(); i++)
            {
                image = (Image) items.elementAt(i);
                width = image.getWidth();
                if (width > maxWidth)
                {
                    maxWidth = width;
                }
                height = image.getHeight();
                if (height > maxHeight)
                {
                    maxHeight = height;
                }
            }
        }      
        int cols=0;
        int pad=0;
        // Here the column count comes from the width. Usable width 233 (240 minus the 7-pixel
        // scroll bar) and a widest image of 60 give 3 columns. The leftover (233-180)/3=17 becomes
        // the padding, so cells are 77 wide.
        if (columnCount == -1)
        {
            //No specified columns count, calculate from available width and max image width...
            cols = (bounds.width - scrollBarWidth) / (maxWidth);
            pad = (bounds.width - scrollBarWidth - (cols * maxWidth)) / cols;
            cellWidth = maxWidth + pad;
            cellHeight = maxHeight + pad;
        }
        else
        {
            // Splits the usable width evenly. With bounds width 240: (240-7)/2=116. A widest image
            // of 80 gives pad 36, and the same pad is added to the height. If the images are wider
            // than the cell, pad goes negative and the height falls back to maxHeight+extraHeight.
            cellWidth = (bounds.width - scrollBarWidth) / (columnCount);
            pad = cellWidth - maxWidth;
            cols = columnCount;

            cellHeight = maxHeight + pad;
            if (cellHeight < maxHeight)
                cellHeight=maxHeight+extraHeight;
        }
        columnCount = cols;
        // Ceiling division. With 5 items and 2 columns there are 3 rows, and cell [2][1] stays
        // null.
        if (items.size() % columnCount == 0)
            rowCount = items.size() / columnCount;
        else
            rowCount = items.size() / columnCount + 1;
        cells = new Image[rowCount][columnCount];

		// addItem fills both vectors, one element per call, so altItems has an entry at every
		// index that items has.
		if(altItems != null)
        {
            altCells = new Image[rowCount][columnCount];
		
        	int currIdx = 0;
	        for (int i = 0; i < rowCount; i++)
	        {
	            for (int j = 0; j < columnCount; j++)
	            {
	                if (currIdx < items.size())
	                {
	                    cells[i][j] = (Image) items.elementAt(currIdx);
	                    altCells[i][j] = (Image) altItems.elementAt(currIdx);
	                    currIdx++;
	                }
	            }
	        }
        }
        else
        {
        
			int currIdx = 0;
	        for (int i = 0; i < rowCount; i++)
	        {
	            for (int j = 0; j < columnCount; j++)
	            {
	                if (currIdx < items.size())
	                {
	                    cells[i][j] = (Image) items.elementAt(currIdx);
	                    currIdx++;
	                }
	            }
	        }
		}
        // If the grid plus extraHeight fits, it is centered vertically with no scroll bar. For 3
        // rows of 100 in a height of 400: 310<400, so posY moves down by 200-150=50. Otherwise it
        // moves down 2 and a scroll bar is placed along the right edge.
        int size = rowCount * cellHeight;
        if (size + extraHeight < bounds.height)
            bounds.posY=bounds.posY+bounds.height/2-size/2;
        else
        {
            bounds.posY=bounds.posY+2;
            scrollBar = new ScrollBar();
            scrollBar.setBounds(new Bounds(bounds.posX + bounds.width -1- scrollBarWidth,
                                           bounds.posY,
                                           scrollBarWidth,
                                           bounds.height));
        }
        //Calculate visible rows based on bounds height and cell height...
        visibleRows = bounds.height/cellHeight;
        // Limits the count to the rows that exist, so the scroll math in handleKey cannot give a
        // negative first visible row for short grids.
        if (visibleRows > rowCount)
            visibleRows = rowCount;
    }

    /**
     * Rows start at posY minus scrollOffset, so rows above firstVisibleRow are drawn above the
     * grid and hidden by the clip. Null cells are skipped, but the x position still moves past
     * them.
     */
    public final void paint(Graphics g)
    {
        //Selection is single index, do it for corresponding cell(s)...
        int selRowIndx = selection[0][0];
        int selColIndx = selection[0][1];

        //Start coordinate...
        int cellX = bounds.posX;
        int cellY = bounds.posY - scrollOffset;

        // Set clip to grid region only...
        g.setClip(bounds.posX, bounds.posY, bounds.width, bounds.height);

        for (int i = 0; i < rowCount; i++)
        {
            for (int j = 0; j < columnCount; j++)
            {
                if (cells[i][j] != null)
                {
                    // The selected cell shows its alternate image when it has one. Otherwise it
                    // gets a filled highlight rectangle, inset 2 pixels, drawn under the normal
                    // image.
                    if (i == selRowIndx && j == selColIndx)
                    {
                        //Get the selection cell position...
					    if(altItems != null && altCells[i][j] != null )
						{
							// Alignment 0 puts the image 2 pixels from the cell's left edge, and
							// alignment 1 centers it. Both centre it vertically. For a 116-wide
							// cell and an 80-wide image, centering puts it at x+18.
							switch (alignment)
							{
								case 0:
									g.drawImage(altCells[i][j], cellX + 2, cellY + cellHeight / 2 - altCells[i][j].getHeight() / 2, 0);
								break;
		
								case 1:
									g.drawImage(altCells[i][j], cellX + cellWidth / 2 - altCells[i][j].getWidth() / 2,
													cellY + cellHeight / 2 - altCells[i][j].getHeight() / 2, 0);
								break;
							}

						
						}
						else
						{
							
							g.setColor(highlightColor);
							g.fillRect(cellX + 2, cellY + 2, cellWidth - 4, cellHeight - 4);
							switch (alignment)
							{
								case 0:
									g.drawImage(cells[i][j],
													cellX + 2,
												   cellY + cellHeight/2 - cells[i][j].getHeight()/2, 0);
								break;
		
								case 1:
									g.drawImage(cells[i][j],
													cellX + cellWidth / 2 - cells[i][j].getWidth() / 2,
												   cellY + cellHeight/2 - cells[i][j].getHeight()/2, 0);
								break;
							}
						}
					}
                    else
                    {
                         //No selection...
                        switch (alignment)
                        {
                            case 0:
                                g.drawImage(cells[i][j],
                                                cellX + 2,
                                               cellY + cellHeight/2 - cells[i][j].getHeight()/2, 0);
                                break;

                            case 1:
                                g.drawImage(cells[i][j],
                                                cellX + cellWidth / 2 - cells[i][j].getWidth() / 2,
                                               cellY + cellHeight/2 - cells[i][j].getHeight()/2, 0);
                                break;
                        }
                    }
                }

                //Move to next cell...
                cellX = cellX + cellWidth;

            }
            //Move to initial next row...
            cellY += cellHeight;
            cellX = bounds.posX;
        }
        // Drawn after the cells so it sits on top, using the same first visible row that set
        // scrollOffset.
        if (scrollBar != null)
        {
            scrollBar.drawScrollBar(g, visibleRows, rowCount, firstVisibleRow);
        }
        // Sets the clip back to a fixed 240 by 400 area rather than to the clip that was in place
        // before.
        g.setClip(0, 0, 240, 400);
    }
    /**
     * Returns true and stores a new selection and scrollOffset for the handled codes. For any
     * other code it returns false and changes nothing, so the caller can use the key.
     */
    public final boolean handleKey(int key, int type)
    {
        int row = selection[0][0];
        int col = selection[0][1];

        switch (key)
        {
	        // Moves back one cell. Before the first column it wraps to the last column of the
	        // previous row, and from row 0 it wraps to the last row and scrolls so the bottom rows
	        // show.
	        case -3:
	        case 37:
	            col--;
	            if (col < 0)
	            {
	                col = columnCount - 1;
	                if (row == 0)
	                {
	                    row = rowCount - 1;
	                    firstVisibleRow = rowCount - visibleRows;
	                }
	                else
	                    row--;
	            }

	            if (row < firstVisibleRow)
	                firstVisibleRow--;
	
	            // Only the last row can hold empty cells. Landing on one moves the selection to
	            // that row's last filled column.
	            if (cells[row][col] == null)
	            {
	                row = rowCount - 1;
	                firstVisibleRow = rowCount - visibleRows;
	                for (int i = 0; cells[row][i] != null; i++)
	                {
	                    col = i;
	                }
	            }
			break;

	    	// Moves forward one cell. Past the last column it goes to column 0 of the next row,
	    	// and from the last row it wraps to the top-left cell.
	    	case -4:
	    	case 39:
	            col++;
	            if (col > columnCount - 1)
	            {
	                col = 0;
	                if (row == rowCount - 1)
	                {
	                    row = 0;
	                    firstVisibleRow = 0;
	                }
	                else
	                {
	                    row++;
	                }
	            }

	            // Scrolls down one row when the selection moves past the last visible row.
	            if(row - firstVisibleRow > visibleRows-1)
	                firstVisibleRow++;
	
	            // Stepping into an empty cell of the last row means the items are used up, so the
	            // selection wraps to cell 0,0.
	            if (cells[row][col] == null)
	            {
	                row = 0;
	                col = 0;
	                firstVisibleRow = 0;
	            }
			break;

        // When the selected row is the top visible one, it scrolls up one row first, but not below
        // 0, and then moves up. From row 0 it wraps to the last row and shows the bottom of the
        // grid.
        case -1:
        case 38:
            if (row == firstVisibleRow)
            {
                firstVisibleRow--;
                if (firstVisibleRow < 0)
                {
                    firstVisibleRow=0;
                }
            }
            row--;
            if (row < 0)
            {
                row = rowCount - 1;
                firstVisibleRow = rowCount - visibleRows;
            }
            // Moving up into the last row's gap moves left to that row's last filled column.
            if (cells[row][col] == null)
            {
                row = rowCount - 1;
                firstVisibleRow = rowCount - visibleRows;
                for (int i = 0; cells[row][i] != null; i++)
                {
                    col = i;
                }
            }
            break;

        // Moves down one row, wrapping from the last row to the top. For 5 items at (1,1), row 2
        // has no column 1, so the check below moves the selection to (2,0).
        case -2:
        case 40:
            row++;
            if (row > rowCount - 1)
            {
                row = 0;
                firstVisibleRow = 0;
            }
            if(row - firstVisibleRow > visibleRows-1)
            {
                firstVisibleRow++;
            }

            if (cells[row][col] == null)
            {
                row = rowCount - 1;
                firstVisibleRow = rowCount - visibleRows;
                for (int i = 0; cells[row][i] != null; i++)
                {
                    col = i;
                }
            }
            break;

        default:
            return false;
        }

        //Set the selection now...
        selection = new int[][]
        {
            {
                row, col
            }
        };

	// Update the offset for current selection...
        scrollOffset = firstVisibleRow*cellHeight;
        return true;
    }

    /**
     * These pointer and repeat events are never handled here, so each returns false.
     */
    public final boolean pointerPressed(int posX, int posY)
    {
        return false;
    }

    public final boolean pointerDragged(int posX, int posY)
    {
        return false;
    }

    public final boolean keyRepeated(int keyCode, int gameAction)
    {
        return false;
    }

    public final int getSelectedRow()
    {
        return selection[0][0];
    }

    public final int getSelectedColumn()
    {
        return selection[0][1];
    }

    /**
     * Appends one image to each vector, keeping their indices aligned, which layout uses to pair a
     * cell with its alternate image. It must be called before layout, which builds the cell arrays
     * from these vectors.
     */
    public final void addItem(Image image1, Image image2)
    {
        if (items == null)
        {
            items = new Vector();
        }
        items.addElement(image1);
        
		if (altItems == null)
        {
            altItems = new Vector();
        }
		altItems.addElement(image2);
    }
    
    public final boolean pointerReleased(int posX, int posY)
    {
    	System.out.println("Pointer Released X = "+posX+" Y = "+posY );

		// A tap outside the scroll bar, or any tap when there is none, selects a cell. Adding
		// scrollOffset turns the screen y into a position on the unscrolled grid.
		if (scrollBar == null || !contains(posX, posY, scrollBar.getBounds()) )
		{
        	int ptSel[] = null;
        	if (cells != null && cells.length > 0)
        	{
	            ptSel = findCellAt(posX, posY+scrollOffset);
				if (ptSel != null)
				{
					selection = new int[][]
					{
    					{ptSel[0], ptSel[1]}
					};

					keepSelectionVisible();
						return true;
				}
        	}
        	return false;
    	}
        else
        {
            // Each scroll-bar arrow moves the view and the selection one row together. The up
            // arrow does nothing at the top, and the down arrow does nothing when the last row
            // already shows. Both paths return false.
            if (firstVisibleRow !=  0 && contains(posX, posY, scrollBar.upArrow))
            {
				firstVisibleRow--;
				scrollOffset -= cellHeight;

         	//Set the selection now...
				selection = new int[][]
				{
    				{getSelectedRow()-1, getSelectedColumn()}
				};
            }
            else if ((firstVisibleRow+visibleRows) !=  rowCount && contains(posX, posY, scrollBar.downArrow))
            {
				firstVisibleRow+=1;
                // Undoes the scroll and refuses when the cell below the selection is empty.
                if (cells[getSelectedRow()+1][getSelectedColumn()] == null)
                {
                    firstVisibleRow--;
                    return false;
                }
				scrollOffset += cellHeight;
         	//Set the selection now...
				selection = new int[][]
				{
   						{getSelectedRow()+1, getSelectedColumn()}
				};
            }
        }
        return false;
    }
 
    /**
     * Walks the cells from the grid origin, with edges counted as inside, so a point on a shared
     * border matches the earlier cell. Returns {row, column}, or null when the point lies outside
     * every cell.
     */
    private int[] findCellAt(int posX, int posY)
    {
        int y = bounds.posY;
        int x = bounds.posX;
        
        for(int i = 0; i < rowCount; i++)
        {
            for(int j = 0; j < columnCount; j++)
            {
                if (posX >= x && posY >= y && posX <=  x + cellWidth && posY <= y + cellHeight)
                {
                    System.out.println("2nd Method Pointer Selected index R = "+i+" C = "+j);
                    return new int[]{i,j};
                }
                x += cellWidth;
            }
            y += cellHeight;
            x = bounds.posX;
        }
       return null;   
    }

	/**
	 * Finds the selected row's bottom edge on screen. If that edge is below the grid it scrolls
	 * down one row. Then, while the row's top is above the grid, it scrolls up. Example: posY 0,
	 * cellHeight 100, height 400, offset 0, row 4 selected gives a bottom of 500>400, so the
	 * offset becomes 100.
	 */
	private void keepSelectionVisible()
	{
		int selRow = getSelectedRow()+1;
		int bottom = Math.abs(bounds.posY + selRow*cellHeight-scrollOffset);
		if (bottom > bounds.posY+bounds.height)
		{
			scrollOffset += cellHeight;
			firstVisibleRow += 1;
		}
		while (bottom - cellHeight < bounds.posY)
		{
			scrollOffset -= cellHeight;
			firstVisibleRow -= 1;
			bottom = Math.abs(bounds.posY + selRow*cellHeight-scrollOffset);
		}
	}
}
