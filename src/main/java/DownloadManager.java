/*
 * Renders and drives a download list screen on a shared canvas. Static vectors hold running
 * DownloadThread tasks and finished DownloadInfo records, a Hashtable keyed by URL mirrors both,
 * and every add or remove clamps the selection and repaints. The singleton instance paints either
 * two collapsible sections or a details view, plus a popup menu whose entries depend on the
 * selected row. handleKey routes keys among list, menu and details modes and acts on tasks, while
 * commandAction handles the URL and save-as text screens. setSize must run before paint, because
 * itemHeight is computed there.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class DownloadManager implements CommandListener, ItemCommandListener {
  private int width;
  private int height;
  /**
   * Flat row index: 0 is the Downloading header, then the active rows if that section is shown,
   * then the finished header, then the finished rows if shown.
   */
  private int selectedIndex = 0;
  private int itemHeight;
  private String leftLabel;
  private String title;
  /**
   * Canvas to return to after a text screen; handleKey sets it, or promptSaveAs takes it from the
   * display if it is still null.
   */
  private static EditorCanvas screen;
  private static final Vector finishedTasks = new Vector();
  private static final Vector activeTasks = new Vector();
  /**
   * Keyed by URL, so two tasks with the same URL share one entry, and removing either one drops
   * it.
   */
  private static final Hashtable tasksByKey = new Hashtable();
  private boolean showActive;
  private boolean showFinished;
  /**
   * -1 means no popup; otherwise it picks a row of menuItems: 0 for a header, 1 for a running
   * task, 2 for a paused task, 3 for a finished record.
   */
  private int menuIndex = -1;
  private int menuItemIndex = 0;
  private static Command backCommand = new Command("back", Command.EXIT, 1);
  static DownloadManager instance = new DownloadManager();
  /**
   * Task waiting for a save-as name; cleared once a non-empty name is confirmed.
   */
  private static DownloadThread pendingTask;
  /**
   * Vertical translation applied to the list rows in paint; it is never positive.
   */
  private int scrollOffset = 0;
  private DownloadInfo detailInfo;
  /**
   * Highlighted details row, from 0 to 7, in the order that both paint and the copy switch in
   * handleKey use.
   */
  private int detailFieldIndex;
  /**
   * handleKey acts on the position of the chosen entry, so reordering a row here changes what its
   * entries do.
   */
  private String[][] menuItems = {{"New download", "Delete all "}, {"Pause ", "Download details ", "Download again ", "Delete the task ", "New download"}, {"Continue download", "Download details ", "Download again ", "Delete the task ", "New download"}, {"Delete the file ", "Download details ", "Download again ", "Delete the task ", "New download"}};

  public static void addFinishedTask(DownloadInfo info) {
    finishedTasks.addElement(info);
    tasksByKey.put(info.url, info);
    refresh();
  }

  private static void removeFinishedTask(DownloadInfo info) {
    finishedTasks.removeElement(info);
    tasksByKey.remove(info.url);
    refresh();
  }

  public static void addActiveTask(DownloadThread task) {
    activeTasks.addElement(task);
    tasksByKey.put(task.info.url, task.info);
    refresh();
  }

  static void removeActiveTask(DownloadThread task) {
    activeTasks.removeElement(task);
    tasksByKey.remove(task.info.url);
    refresh();
  }

  public static Enumeration getAllTasks() {
    return tasksByKey.elements();
  }

  static void refresh() {
    // Pulls the selection back onto the last row when a removal shortens the list; getItemCount is
    // at least 2, so a non-negative selection stays non-negative.
    instance.selectedIndex = Math.min(instance.selectedIndex, instance.getItemCount() - 1);
    // Repaints only while the list canvas is on screen, so a change made while a text screen is
    // showing does not draw over it.
    if(screen != null && screen.isShown()) {
      screen.repaint();
    }

  }

  static void promptSaveAs(DownloadThread task) {
    // Remembered so that the Save as branch of commandAction knows which task to rename and
    // interrupt.
    pendingTask = task;
    ClipboardScreen saveScreen = new ClipboardScreen("Save as ", task.info.fileName, 1024, TextField.ANY);
    saveScreen.setCommandListener(instance);
    saveScreen.addCommand(new Command("Confirm", Command.OK, 0));
    // The list canvas is still current at this point, so it is captured for commandAction to
    // return to.
    if(screen == null) {
      screen = (EditorCanvas)NhokTapYeu.display.getCurrent();
    }

    NhokTapYeu.display.setCurrent(saveScreen);
  }

  public final void commandAction(Command command, Displayable displayable) {
    String text;
    // Screens are told apart by title, so any screen not titled Save as is treated as the URL
    // prompt.
    if(!displayable.getTitle().equals("Save as ")) {
      // Back discards the URL; any other command starts a new download thread for the text.
      if(command != backCommand && (text = ((ClipboardScreen)displayable).textField.getString()) != null) {
        if(!text.startsWith("http")) {
          text = "http://" + text;
        }

        (new DownloadThread(text)).start();
      }

      NhokTapYeu.display.setCurrent(screen);
    } else {
      ClipboardScreen saveScreen = (ClipboardScreen)displayable;
      text = saveScreen.textField.getString();
      // An empty name leaves the save-as screen up; otherwise the name is stored on the task, the
      // task is interrupted and the list screen returns.
      if(text != null && text.length() > 0) {
        pendingTask.info.fileName = text;
        pendingTask.interrupt();
        pendingTask = null;
        NhokTapYeu.display.setCurrent(screen);
      }
    }

  }

  public final void commandAction(Command command, Item item) {
    // Assumes the item is a TextField; its text goes to the front of the clipboard list and to the
    // cut list.
    String text = ((TextField)item).getString();
    ClipboardScreen.clipboardList.insert(0, text, null);
    NhokTapYeu.addCutItem(text);
  }

  private void showDetails(DownloadInfo info) {
    this.title = "Download details ";
    this.detailInfo = info;
    // While details are shown, the left soft key copies the highlighted field instead of opening a
    // menu.
    this.leftLabel = "Copy ";
    this.detailFieldIndex = 0;
  }

  private void promptNewUrl() {
    this.menuIndex = -1;
    ClipboardScreen urlScreen = new ClipboardScreen("Input download URL ", "", 1024, TextField.ANY);
    // The result arrives in commandAction(Command, Displayable), which treats this screen as the
    // URL prompt because its title is not Save as.
    urlScreen.setCommandListener(this);
    urlScreen.addCommand(backCommand);
    urlScreen.addCommand(new Command("Download", Command.SCREEN, 1));
    NhokTapYeu.display.setCurrent(urlScreen);
  }

  final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
    // Each row is the font height plus 4 pixels of padding; paint and key handling measure
    // everything in this unit.
    this.itemHeight = EditorCanvas.font.getHeight() + 4;
    this.leftLabel = "Menu";
    this.title = "Download  manager";
  }

  private void drawButton(Graphics graphics, int y, int color, String label) {
    graphics.setColor(color);
    // The post-increment places the label one pixel below the top of the fill.
    graphics.fillRect(1, y++, this.width - 2, this.itemHeight - 1);
    graphics.setColor(0);
    graphics.drawString(label, 3, y, Graphics.TOP | Graphics.LEFT);
  }

  private int drawWrappedLabel(Graphics graphics, int y, int fieldIndex, String label) {
    // Uses the highlight colour when this field is the selected details row.
    int background = this.detailFieldIndex == fieldIndex?14527146:11197866;
    // A short label takes one row; a longer one is drawn character by character across as many
    // rows as it needs.
    if(EditorCanvas.font.stringWidth(label) < this.width - 3) {
      graphics.setColor(background);
      graphics.fillRect(1, y, this.width - 2, this.itemHeight - 1);
      graphics.setColor(0);
      graphics.drawString(label, 3, y + 1, Graphics.TOP | Graphics.LEFT);
      return y + this.itemHeight;
    } else {
      int x = 3;
      int charIndex = 0;

      // the character that did not fit is drawn first on the next line
      while(charIndex < label.length()) {
        // Each wrapped line gets its own background band before its characters are drawn.
        graphics.setColor(background);
        graphics.fillRect(1, y, this.width - 2, this.itemHeight - 1);
        graphics.setColor(0);

        for(; charIndex < label.length(); ++charIndex) {
          char ch = label.charAt(charIndex);
          int charWidth = EditorCanvas.font.charWidth(ch);
          if(x + charWidth > this.width) {
            // Wrapped rows step down by itemHeight - 1, so each band overlaps the one above by one
            // pixel.
            y += this.itemHeight - 1;
            x = 3;
            break;
          }

          graphics.drawChar(ch, x, y + 1, Graphics.TOP | Graphics.LEFT);
          x += charWidth;
        }
      }

      // Returns the y below the final wrapped line, which is where the next field starts.
      return y + this.itemHeight;
    }
  }

  protected final void paint(Graphics graphics) {
    // Number of rows that fit between the title and footer bars, e.g. height 160 and itemHeight 16
    // give 160 / 16 - 2 = 8.
    int visibleRows = this.height / this.itemHeight - 2;
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.width, this.height);
    graphics.setFont(EditorCanvas.font);
    // Scrolls only when the selection is past the first screenful of the list; the details view
    // never scrolls.
    if(this.detailInfo == null && this.selectedIndex >= visibleRows) {
      // Near the end, the list is pinned so the last row ends at the footer, e.g. 8 visible rows
      // and 12 items give an offset of (8 - 12) * itemHeight; otherwise the selected row is
      // scrolled up to the first row position.
      if(this.getItemCount() - this.selectedIndex < visibleRows) {
        this.scrollOffset = (visibleRows - this.getItemCount()) * this.itemHeight;
      } else {
        this.scrollOffset = -this.selectedIndex * this.itemHeight;
      }
    } else {
      this.scrollOffset = 0;
    }

    // bottom is the footer top in list coordinates, so rows stop being drawn once they pass it.
    int bottom = this.height - this.itemHeight - this.scrollOffset;
    graphics.translate(0, this.scrollOffset);
    // leaving this block skips every row below the visible area
    sections:
    if(this.detailInfo != null) {
      int fieldIndex = 1;
      // Starts just below the title bar; each call returns the next field's y, so a wrapped value
      // pushes the later fields down.
      int y = this.drawWrappedLabel(graphics, this.itemHeight + 1, 0, "File name\uff1a" + this.detailInfo.fileName);
      y = this.drawWrappedLabel(graphics, y, fieldIndex++, "Download from URL\uff1a" + this.detailInfo.url);
      y = this.drawWrappedLabel(graphics, y, fieldIndex++, "save to(Path)\uff1a" + this.detailInfo.savePath);
      y = this.drawWrappedLabel(graphics, y, fieldIndex++, "Detail\uff1a" + (this.detailInfo.totalBytes > 0L ? String.valueOf(this.detailInfo.totalBytes) : "Unknown "));

      y = this.drawWrappedLabel(graphics, y, fieldIndex++, "Downloading\uff1a" + String.valueOf(this.detailInfo.downloadedBytes));
      y = this.drawWrappedLabel(graphics, y, fieldIndex++, "Reget\uff1a" + (this.detailInfo.resumable?"":"No ") + "Support");
      y = this.drawWrappedLabel(graphics, y, fieldIndex++, "Status\uff1a" + this.detailInfo.status);
      this.drawWrappedLabel(graphics, y, fieldIndex++, "Finish " + this.detailInfo.finished);
    } else {
      int y = this.itemHeight + 1;
      // The Downloading header is always row 0, and its count shows even while the section is
      // collapsed.
      this.drawButton(graphics, y, selectedIndex == 0 ? 14527146 : 11197866, "Downloading(" + activeTasks.size() + ")");
      if(this.showActive) {
        int rowY = y + this.itemHeight;
        for(int index = 0; index < activeTasks.size(); ++index) {
          // drawDownloadRow returns the y of its last text line, and adding itemHeight - 1 gives
          // the next row's top, so a selected two-line row pushes the rows after it down.
          rowY = this.drawDownloadRow(graphics, rowY, (DownloadThread)activeTasks.elementAt(index), this.selectedIndex == index + 1) + this.itemHeight - 1;
          if(rowY > bottom) {
            break sections;
          }
        }

        // Steps y back one row so that the increment below puts the finished header right after
        // the last active row.
        y = rowY - this.itemHeight;
      }

      // Row index of the finished header; the post-increment in the next call turns finishedStart
      // into the index of the first finished row.
      int finishedStart = this.showActive?1 + activeTasks.size():1;
      y += this.itemHeight;
      this.drawButton(graphics, y, this.selectedIndex == finishedStart++?14527146:11197866, "Download already (" + finishedTasks.size() + ")");
      if(this.showFinished) {
        for(int index = 0; index < finishedTasks.size(); ++index) {
          y += this.itemHeight;
          this.drawFinishedRow(graphics, y, (DownloadInfo)finishedTasks.elementAt(index), this.selectedIndex == finishedStart + index);
          // Stops after the first finished row drawn past the footer.
          if(y > bottom) {
            break;
          }
        }
      }
    }

    // Undoes the scroll so that the menu, bars and labels are drawn in screen coordinates.
    graphics.translate(0, -this.scrollOffset);
    if(this.menuIndex >= 0) {
      // The menu is as wide as its widest label, entries step by itemHeight - 2, and the box sits
      // just above the footer bar.
      int menuWidth = EditorCanvas.font.stringWidth("Download details ") + 4;
      int menuHeight = this.menuItems[this.menuIndex].length * (this.itemHeight - 2) + 3;
      int menuTop = this.height - this.itemHeight - menuHeight - 1;
      graphics.setColor(16777215);
      graphics.drawRect(0, menuTop, menuWidth, menuHeight);
      graphics.setColor(16514047);
      graphics.fillRect(1, menuTop + 1, menuWidth - 1, menuHeight - 1);
      graphics.setColor(0);

      for(int item = 0; item < this.menuItems[this.menuIndex].length; ++item) {
        graphics.drawString(this.menuItems[this.menuIndex][item], 2, 2 + menuTop + (this.itemHeight - 2) * item, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(0);
      // Inverts the chosen entry by drawing a black band with the light text colour.
      graphics.fillRect(1, 1 + menuTop + (this.itemHeight - 2) * this.menuItemIndex, menuWidth - 1, this.itemHeight - 1);
      graphics.setColor(16514047);
      graphics.drawString(this.menuItems[this.menuIndex][this.menuItemIndex], 2, menuTop + 2 + (this.itemHeight - 2) * this.menuItemIndex, Graphics.TOP | Graphics.LEFT);
    }

    int shade = 0;
    // Grey step per line, e.g. itemHeight 16 gives 170 / 16 + 1 = 11, copied into all three colour
    // bytes so the bars shade through greys.
    int step = 170 / this.itemHeight + 1;
    step |= step << 8 | step << 16;

    // The title bar is drawn bottom-up with rising shade, so it is lightest at the top edge.
    for(int line = this.itemHeight; line >= 0; --line) {
      shade += step;
      graphics.setColor(shade);
      graphics.drawLine(0, line, this.width, line);
    }

    // The footer bar brightens toward the bottom edge of the screen.
    int footerTop = this.height - this.itemHeight;
    shade = 0;

    for(int line = footerTop; line <= this.height; ++line) {
      shade += step;
      graphics.setColor(shade);
      graphics.drawLine(0, line, this.width, line);
    }

    graphics.setColor(16513843);
    graphics.drawString(this.title, this.width >> 1, 2, Graphics.TOP | Graphics.HCENTER);
    // leftLabel reflects the current mode (Menu, Choose or Copy), while the right soft key label
    // is always back.
    graphics.drawString(this.leftLabel, 2, footerTop + 2, Graphics.TOP | Graphics.LEFT);
    graphics.drawString("back", this.width - 2, footerTop + 2, Graphics.TOP | Graphics.RIGHT);
  }

  // returns the y of the row's last text line
  private int drawDownloadRow(Graphics graphics, int y, DownloadThread task, boolean selected) {
    DownloadInfo info = task.info;
    // Progress width is zero before any bytes arrive, half the row when the total is unknown, and
    // otherwise proportional, e.g. width 176 with 300 of 1200 bytes gives 174 * 300 / 1200 = 43
    // pixels.
    int progressWidth = info.downloadedBytes == 0L?0:(info.totalBytes <= 0L?this.width / 2 - 1:(int)((long)(this.width - 2) * info.downloadedBytes / info.totalBytes));
    String name = info.fileName == null?"Unknown ":info.fileName;
    long speed = task.speed;
    String speedText;
    // Speeds under 1024 show whole bytes, speeds under 5 * 1048576 show kilobytes, and faster ones
    // show megabytes.
    if(speed < 1024L) {
      speedText = String.valueOf(speed) + " b";
    } else if(speed < 5242880L) {
      speedText = String.valueOf(speed / 1024.0D);
      // Cuts the decimal text to two places after the point, e.g. 1536 bytes gives 1.5 and then
      // 1.5 k; Math.min covers strings with fewer digits than that.
      speedText = speedText.substring(0, Math.min(speedText.indexOf(".") + 3, speedText.length())).concat(" k");
    } else {
      speedText = String.valueOf(speed / 1048576.0D);
      speedText = speedText.substring(0, Math.min(speedText.indexOf(".") + 3, speedText.length())).concat(" M");
    }

    speedText = speedText + "/s";
    // An unselected row is one band tall, while the selected row is two bands tall to fit the byte
    // counts.
    if(!selected) {
      graphics.setColor(11184810);
      graphics.fillRect(1, y, this.width - 2, this.itemHeight - 1);
      graphics.setColor(15654314);
      graphics.fillRect(1, y++, progressWidth, this.itemHeight - 1);
    } else {
      graphics.setColor(14527146);
      graphics.fillRect(1, y, this.width - 2, this.itemHeight * 2 - 1);
      graphics.setColor(11184861);
      graphics.fillRect(1, y++, progressWidth, this.itemHeight * 2 - 1);
    }

    graphics.setColor(0);
    graphics.drawString(speedText, this.width - 1, y, Graphics.TOP | Graphics.RIGHT);
    int speedWidth = EditorCanvas.font.stringWidth(speedText);
    // If the name and the speed would collide, the name is right-aligned against the speed text,
    // so the start of a long name runs off the left edge.
    if(speedWidth + EditorCanvas.font.stringWidth(name) < this.width - 4) {
      graphics.drawString(name, 2, y, Graphics.TOP | Graphics.LEFT);
    } else {
      graphics.drawString(name, this.width - 2 - speedWidth, y, Graphics.TOP | Graphics.RIGHT);
    }

    if(selected) {
      y += this.itemHeight;
      // The second line of a selected row shows downloaded/total bytes, centred.
      graphics.drawString(info.downloadedBytes + "/" + info.totalBytes, this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    return y;
  }

  private void drawFinishedRow(Graphics graphics, int y, DownloadInfo info, boolean selected) {
    graphics.setColor(selected?14527146:10066397);
    graphics.fillRect(1, y, this.width - 2, this.itemHeight - 1);
    graphics.setColor(0);
    graphics.drawString(info.fileName == null?"Unknown ":info.fileName, 2, y + 1, Graphics.TOP | Graphics.LEFT);
    // The right side shows the total byte count.
    graphics.drawString(String.valueOf(info.totalBytes), this.width - 1, y + 1, Graphics.TOP | Graphics.RIGHT);
  }

  private int getItemCount() {
    // Two header rows plus the rows of each expanded section; paint, key handling and refresh all
    // index rows against this count.
    return 2 + (this.showActive?activeTasks.size():0) + (this.showFinished?finishedTasks.size():0);
  }

  protected final void handleKey(int keyCode, EditorCanvas canvas) {
    // Remembers the canvas so that text screens can return to it.
    screen = canvas;
    String copiedText;
    // Three modes: list navigation, the popup menu, and the details view.
    if(this.detailInfo == null) {
      if(this.menuIndex < 0) {
        switch(keyCode) {
        // -7 clears the canvas's active flag here, while in the menu and details modes the same
        // key closes them instead.
        case -7:
          canvas.active = false;
          break;
        case -6:
          // Either header row opens the header menu; otherwise the kind of row picks the menu: a
          // running active task gets 1, a paused one 2, a finished record 3.
          if(this.selectedIndex != 0 && this.selectedIndex != (this.showActive?1 + activeTasks.size():1)) {
            // Rows 1 to activeTasks.size() are active tasks only while that section is expanded.
            if(this.showActive && this.selectedIndex <= activeTasks.size()) {
              this.menuIndex = ((DownloadThread)activeTasks.elementAt(this.selectedIndex - 1)).running?1:2;
            } else {
              this.menuIndex = 3;
            }
          } else {
            this.menuIndex = 0;
          }

          this.menuItemIndex = 0;
          this.leftLabel = "Choose ";
          break;
        case -5:
          // -5 on a header toggles its section; on a task row it opens that record's details.
          if(this.selectedIndex == 0) {
            this.showActive = !this.showActive;
          } else if(this.selectedIndex == (this.showActive?1 + activeTasks.size():1)) {
            this.showFinished = !this.showFinished;
          } else if(this.showActive && this.selectedIndex <= activeTasks.size()) {
            this.showDetails(((DownloadThread)activeTasks.elementAt(this.selectedIndex - 1)).info);
          } else {
            // Finished rows come after both headers and any shown active rows, e.g. with 3 active
            // rows shown, selectedIndex 6 maps to finished entry 6 - 2 - 3 = 1.
            this.showDetails((DownloadInfo)finishedTasks.elementAt(this.selectedIndex - 2 - (this.showActive?activeTasks.size():0)));
          }
          break;
        // -4 and -3 jump four rows and clamp at the ends, while -2 and -1 move one row and wrap
        // around.
        case -4:
          this.selectedIndex += 4;
          if(this.selectedIndex > this.getItemCount() - 1) {
            this.selectedIndex = this.getItemCount() - 1;
          }
          break;
        case -3:
          this.selectedIndex -= 4;
          if(this.selectedIndex < 0) {
            this.selectedIndex = 0;
          }
          break;
        case -2:
          ++this.selectedIndex;
          if(this.selectedIndex > this.getItemCount() - 1) {
            this.selectedIndex = 0;
          }
          break;
        case -1:
          --this.selectedIndex;
          if(this.selectedIndex < 0) {
            this.selectedIndex = this.getItemCount() - 1;
          }
        }
      } else {
        this.leftLabel = "Menu";
        // The menu closes only on -7 or a confirm key; the arrow keys only move menuItemIndex.
        switch(keyCode) {
        case -7:
          this.menuIndex = -1;
          break;
        case -6:
        case -5:
          // The action depends on both the entry position and which menu is open, and entry 0
          // differs for each menu.
          switch(this.menuItemIndex) {
          case 0:
            switch(this.menuIndex) {
            case 0:
              this.promptNewUrl();
              break;
            case 1:
              this.currentTask().running = false;
              break;
            case 2:
              DownloadThread task = this.currentTask();
              // Continue starts the thread if it is not alive; a live thread gets running set and
              // is interrupted.
              if(!task.isAlive()) {
                task.start();
              } else {
                task.running = true;
                task.interrupt();
              }
              break;
            case 3:
              DownloadThread.deleteDownload(this.currentFinished());
            }
            break;
          case 1:
            int index;
            // Delete all stops every active task from the Downloading header or removes every
            // record from the finished header, and the list is saved in either case.
            if(this.menuIndex == 0) {
              if(this.selectedIndex == 0) {
                for(index = activeTasks.size() - 1; index >= 0; --index) {
                  ((DownloadThread)activeTasks.elementAt(index)).stopDownload();
                }
              } else {
                // Counting down keeps the indexes valid while removeFinishedTask shrinks the
                // vector.
                for(index = finishedTasks.size() - 1; index >= 0; --index) {
                  removeFinishedTask((DownloadInfo)finishedTasks.elementAt(index));
                }
              }
              NhokTapYeu.saveDownloads();
            } else if(this.menuIndex == 3) {
              this.showDetails(this.currentFinished());
            } else {
              this.showDetails(this.currentTask().info);
            }
            break;
          case 2:
            // Download again on a finished record deletes its file and its record, then starts a
            // fresh thread for the same URL; on an active task it sets the flags for stopping and
            // restarting.
            if(this.menuIndex == 3) {
              DownloadInfo info = this.currentFinished();
              DownloadThread.deleteDownload(info);
              removeFinishedTask(info);
              (new DownloadThread(info.url)).start();
            } else {
              DownloadThread task = this.currentTask();
              task.stopRequested = true;
              task.restartWhenDone = true;
            }
            break;
          case 3:
            // Delete the task removes a finished record and saves the list, or stops an active
            // task through stopDownload.
            if(this.menuIndex == 3) {
              removeFinishedTask(this.currentFinished());
              NhokTapYeu.saveDownloads();
            } else {
              this.currentTask().stopDownload();
            }
            break;
          case 4:
            // Entry 4 only exists in menus 1 to 3, where it is New download.
            this.promptNewUrl();
          }

          // Every confirm closes the popup, including after promptNewUrl has switched screens.
          this.menuIndex = -1;
          break;
        case -2:
          ++this.menuItemIndex;
          if(this.menuItemIndex >= this.menuItems[this.menuIndex].length) {
            this.menuItemIndex = 0;
          }
          break;
        case -1:
          --this.menuItemIndex;
          if(this.menuItemIndex < 0) {
            this.menuItemIndex = this.menuItems[this.menuIndex].length - 1;
          }
        }
      }
    } else {
      switch(keyCode) {
      // -7 leaves the details view and restores the Menu label.
      case -7:
        this.leftLabel = "Menu";
        this.detailInfo = null;
        break;
      case -6:
        // -6 copies the highlighted field as paint formats it, without the label prefix except for
        // Finish, to the clipboard list and the cut list.
        switch(this.detailFieldIndex) {
        case 0:
          copiedText = this.detailInfo.fileName;
          break;
        case 1:
          copiedText = this.detailInfo.url;
          break;
        case 2:
          copiedText = this.detailInfo.savePath;
          break;
        case 3:
          copiedText = this.detailInfo.totalBytes > 0L?String.valueOf(this.detailInfo.totalBytes):"Unknown ";
          break;
        case 4:
          copiedText = String.valueOf(this.detailInfo.downloadedBytes);
          break;
        case 5:
          copiedText = (this.detailInfo.resumable?"":"No ") + "Support";
          break;
        case 6:
          copiedText = this.detailInfo.status;
          break;
        case 7:
          copiedText = "Finish " + this.detailInfo.finished;
          break;
        default:
          copiedText = "";
        }

        ClipboardScreen.clipboardList.insert(0, copiedText, null);
        NhokTapYeu.addCutItem(copiedText);
        break;
      case -2:
        ++this.detailFieldIndex;
        // The selection wraps over the eight fields, 0 to 7.
        if(this.detailFieldIndex > 7) {
          this.detailFieldIndex = 0;
        }
        break;
      case -1:
        --this.detailFieldIndex;
        if(this.detailFieldIndex < 0) {
          this.detailFieldIndex = 7;
        }
      }
    }

    // Every key repaints, including keys that no case handles.
    canvas.repaint();
  }

  private DownloadThread currentTask() {
    // Active rows start at index 1, right after the Downloading header.
    return (DownloadThread)activeTasks.elementAt(this.selectedIndex - 1);
  }

  private DownloadInfo currentFinished() {
    // Uses the same mapping for finished rows as the -5 handler.
    return (DownloadInfo)finishedTasks.elementAt(this.selectedIndex - 2 - (this.showActive?activeTasks.size():0));
  }
}
