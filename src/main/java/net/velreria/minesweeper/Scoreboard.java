package net.velreria.minesweeper;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * Draws a framed three-digit mine counter beside the board and snapshots the blocks it replaces so
 * restoreTerrain can put them back.
 */
public class Scoreboard {
	static final int HEIGHT = 7;
	static final int WIDTH = 13;
	static final int DEPTH = 3;
	static final int DIGIT_WIDTH = 3;
	static final int DIGIT_HEIGHT = 5;
	private Location terrainOrigin;
	private int terrainHeight;
	private int terrainWidth;
	private int terrainDepth;
	private int mines = 0;
	private int[][][] blocks = new int[WIDTH][HEIGHT][DEPTH];
	private byte[][][] data = new byte[WIDTH][HEIGHT][DEPTH];
	private BlockState[][][] terrain;
	Location origin = null;

	Scoreboard(Location boardOrigin, int boardX, int boardY, int boardHeight, int count) {
		// Negative counts show as zero, which also keeps every digit in 0 to 9, so getNumberLayout
		// never returns null from here.
		mines = count < 0 ? 0 : count;
		origin = boardOrigin.add(boardY, boardHeight + 1, 0); // offset by the board's Y size and the board's height

		skillet.debugMessage("[Scoreboard] origin: " + origin, "players");
		terrainOrigin = origin.clone(); // the terrain starts at the scoreboard's origin
		// The width of the terrain is the X of the field + 3, or the scoreboard width if larger
		terrainWidth = boardX + 2 + 1 > WIDTH ? boardX + 2 + 1 : WIDTH;
		// The height of the terrain is the height of the scoreboard
		terrainHeight = HEIGHT;
		// The depth of the terrain is the larger of the board's Y and the scoreboard width
		terrainDepth = boardY > WIDTH ? boardY : WIDTH;

		skillet.debugMessage("[Scoreboard] terrainOrigin: " + terrainOrigin, "players");
		skillet.debugMessage("[Scoreboard] terrainWidth: " + terrainWidth, "players");
		skillet.debugMessage("[Scoreboard] terrainHeight: " + terrainHeight, "players");
		skillet.debugMessage("[Scoreboard] terrainDepth: " + terrainDepth, "players");
		// Example: boardX 20 and boardY 8 give a 23 by 7 by 13 box. Both horizontal sizes are at
		// least WIDTH, so the scoreboard always lies inside the saved area.
		terrain = new BlockState[terrainWidth][terrainHeight][terrainDepth];
		// Snapshots must be taken before clearing, or restoreTerrain would bring back the emptied
		// cells. Clearing runs before render so the counter is drawn into an empty box.
		saveTerrain();
		clearTerrain();
		render();
	}

	/**
	 * Update the display
	 *
	 * @param newMineCount new value for the mine count
	 */
	public void update(int newMineCount) {
		// Check count to keep it in our bounds
		mines = newMineCount < 0 ? 0 : newMineCount;
		render();
	}

	/**
	 * Render changes to blocks
	 */
	private void render() {
		Block b = null;
		// blank
		blank();
		blankFace();
		numbers();

		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				for (int d = 0; d < DEPTH; d++) {
					b = getLocation(x, y, d).getBlock();
					// Data is copied only when the type changes, so a cell whose type already
					// matches keeps its old data.
					if (b.getTypeId() != blocks[x][y][d]) {
						b.setTypeId(blocks[x][y][d]);
						b.setData(data[x][y][d]);
					}

					// Logs get data 1 on every pass, even when the type check above skipped them.
					if (blocks[x][y][d] == Material.LOG.getId()) {
						b.setData((byte) 1);
					}

				}
			}
		}
	}

	private void numbers() {
		int digit = 0;
		int index = 0;
		int yOffset = 1;
		// Keeps the last three digits: 1234 becomes 234 and shows as 2, 3, 4.
		int number = (int) (mines - Math.floor(mines / 1000) * 1000); // strip 1000s
		int factor = 0;

		for (int n = 2; n >= 0; n--) { // loop through 3 places
			factor = (int) Math.pow(10, n);
			digit = (int) Math.floor(number / factor);
			number -= digit * factor;
			boolean layout[][] = getNumberLayout(digit);
			// Hundreds start at column 1, tens at 5 and ones at 9, leaving one log column between
			// digits.
			int xOffset = 1 + (4 * (2 - n));
			// Layout row 0 is the bottom lamp row, drawn at y 1.
			for (index = 0; index < DIGIT_HEIGHT; index++) {
				//left
				blocks[xOffset + 0][index + yOffset][2] = getLamp(layout[0][index]);

				//right
				blocks[xOffset + 2][index + yOffset][2] = getLamp(layout[2][index]);

				//center
				if ((index % 2) == 0) {
					// Odd rows of the center column stay log, so that column has only three lamp
					// cells.
					blocks[xOffset + 1][index + yOffset][2] = getLamp(layout[1][index]);
				}
			}
		}
	}

	private void blankFace() {
		int log = Material.LOG.getId();
		for (int x = 1; x < WIDTH - 1; x++) {
			for (int y = 1; y < HEIGHT - 1; y++) {
				blocks[x][y][2] = log;
			}
		}
	}

	/**
	 * 
	 * @param on True if the light is on
	 * @return glowstone if on, an unlit redstone lamp if off
	 */
	private int getLamp(boolean on) {
		if (on) {
			return Material.GLOWSTONE.getId();
		} else {
			return Material.REDSTONE_LAMP_OFF.getId();
		}
	}

	/**
	 *
	 * @param number the number to render
	 * @return the lamp layout [width][height], or null for a non-digit
	 */
	private boolean[][] getNumberLayout(int number) {
		boolean r[][] = new boolean[DIGIT_WIDTH][DIGIT_HEIGHT]; //[width][height]
		for (int x = 0; x < DIGIT_WIDTH; x++) {
			for (int y = 0; y < DIGIT_HEIGHT; y++) {
				r[x][y] = false;
			}
		}

		switch (number) {
			case 0:
				for (int y = 0; y < DIGIT_HEIGHT; y++) {
					r[0][y] = true;
					r[2][y] = true;
				}
				r[1][0] = true;
				r[1][4] = true;
				return r;
			case 1:
				for (int y = 0; y < DIGIT_HEIGHT; y++) {
					r[2][y] = true;
				}
				return r;
			case 2:
				for (int x = 0; x < DIGIT_WIDTH; x++) {
					r[x][0] = true;
					r[x][2] = true;
					r[x][4] = true;
				}
				r[2][3] = true;
				r[0][1] = true;
				return r;
			case 3:
				for (int x = 0; x < DIGIT_WIDTH; x++) {
					r[x][0] = true;
					r[x][2] = true;
					r[x][4] = true;
				}
				r[2][1] = true;
				r[2][3] = true;
				return r;
			case 4:
				for (int y = 0; y < DIGIT_HEIGHT; y++) {
					if (y > 1) {
						r[0][y] = true;
					}
					r[2][y] = true;
				}
				r[1][2] = true;
				return r;
			case 5:
			// 5 and 6 light the same lamps, except that 6 adds the left lamp at row 1.
			case 6:
				if (number == 6) {
					r[0][1] = true;
				}
				for (int x = 0; x < DIGIT_WIDTH; x++) {
					r[x][0] = true;
					r[x][2] = true;
					r[x][4] = true;
				}
				r[2][1] = true;
				r[0][3] = true;
				return r;
			// 9, 7 and 8 share code by falling through. 9 adds its left and middle lamps, 7 adds
			// the top-left pair, and every path except 8 ends with the full right column.
			case 9:
				r[0][3] = true;
				r[0][2] = true;
				r[0][0] = true;
				r[1][0] = true;
				r[1][2] = true;
			case 7:
				r[0][4] = true;
				r[1][4] = true;
			case 8:
				if (number == 8) {
					for (int y = 0; y < DIGIT_HEIGHT; y++) {
						r[0][y] = true;
						r[2][y] = true;
					}
					r[1][2] = true;
					r[1][0] = true;
					r[1][4] = true;
				} else {
					for (int y = 0; y < DIGIT_HEIGHT; y++) {
						r[2][y] = true;
					}
				}
				return r;
		}

		return null;
	}

	/**
	 * Get a location based off the origin and X Y Z
	 *
	 * @param x coordinate
	 * @param y coordinate
	 * @param z coordinate
	 * @return the block location
	 */
	private Location getLocation(int x, int y, int z) {
		return getLocation(this.origin, x, y, z);
	}

	/**
	 * Get a location based off the specified origin x y z
	 *
	 * @param origin base location to calculate off of
	 * @param x coordinate
	 * @param y coordinate
	 * @param z coordinate
	 * @return the block location
	 */
	private Location getLocation(Location origin, int x, int y, int z) {
		// Grid x maps to world Z, y to world Y, and depth to negative X, so the face at depth 2 is
		// two blocks toward -X from the origin.
		return new Location(origin.getWorld(), origin.getBlockX() - z, origin.getBlockY() + y, origin.getBlockZ() + x);
	}

	/**
	 * blanks the board
	 */
	private void blank() {
		int brick = Material.NETHER_BRICK.getId();
		int bstairs = Material.NETHER_BRICK_STAIRS.getId();

		// Data is zeroed first, so only the four corner stairs carry a nonzero value.
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				for (int d = 0; d < DEPTH; d++) {
					data[x][y][d] = 0;
				}
			}
		}

		for (int d = 0; d < DEPTH; d++) {
			for (int x = 1; x < WIDTH - 1; x++) {
				blocks[x][0][d] = brick; // bottom
				blocks[x][HEIGHT - 1][d] = brick; // top
			}
			for (int y = 1; y < HEIGHT - 1; y++) {
				blocks[0][y][d] = brick; // left
				blocks[WIDTH - 1][y][d] = brick; // right
			}

			// corner stairs
			blocks[0][0][d] = bstairs;
			blocks[0][HEIGHT - 1][d] = bstairs;
			blocks[WIDTH - 1][0][d] = bstairs;
			blocks[WIDTH - 1][HEIGHT - 1][d] = bstairs;

			data[0][0][d] = 6;
			data[0][HEIGHT - 1][d] = 2;
			data[WIDTH - 1][0][d] = 7;
			data[WIDTH - 1][HEIGHT - 1][d] = 3;
		}

		// Only depth 0 gets a solid back; the face at depth 2 is filled later by blankFace.
		for (int x = 1; x < WIDTH - 1; x++) {
			for (int y = 1; y < HEIGHT - 1; y++) {
				blocks[x][y][0] = brick; // back wall
			}
		}
	}

	/**
	 * save block states so we can restore later
	 */
	private void saveTerrain() {
		Block b;
		for (int x = 0; x < terrainWidth; x++) {
			for (int y = 0; y < terrainHeight; y++) {
				for (int z = 0; z < terrainDepth; z++) {
					b = getLocation(terrainOrigin, x, y, z).getBlock();

					// getState takes a snapshot that restoreTerrain writes back.
					terrain[x][y][z] = b.getState();
				}
			}
		}
	}

	/**
	 * Clear space for the Scoreboard
	 */
	private void clearTerrain() {

		for (int x = 0; x < terrainWidth; x++) {
			for (int y = 0; y < terrainHeight; y++) {
				for (int z = 0; z < terrainDepth; z++) {
					// Sets each saved position to id 0, using the snapshot's location rather than
					// recomputing it.
					terrain[x][y][z].getLocation().getBlock().setTypeId(0);
				}
			}
		}
	}

	/**
	 * Restore the cleared area
	 */
	public void restoreTerrain() {
		for (int x = 0; x < terrainWidth; x++) {
			for (int y = 0; y < terrainHeight; y++) {
				for (int z = 0; z < terrainDepth; z++) {
					// update(true) forces the saved type back over whatever the scoreboard placed
					// there.
					terrain[x][y][z].update(true);
				}
			}
		}
	}
}
