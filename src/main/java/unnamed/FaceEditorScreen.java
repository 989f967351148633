package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The avatar editor (state 10): up/down picks one of the eleven face bytes, left/right changes it, fire or the
 * left soft key saves the face into the player's face bytes, the right soft key leaves without saving.
 * Face bytes: 1 shirt, 2 shirt colour, 3 skin, 4 face, 5 eyes, 6 eye colour, 7 mouth, 8 hair (3 = none),
 * 9 hair colour, 10 eyebrows (3 = none), 11 ball colour.
 */
public final class FaceEditorScreen {
   /** Opened from the menu: back to the menu afterwards instead of into a game. */
   public static boolean fromMenu;
   /** Part images by layer (body, face, eyes, mouth, hair, brows; eyes, mouth and brows take an expression name), 6 the ball. */
   public static String[][] basePaths = new String[][]{{"/bodyPal_01.png", "/bodyPal_02.png", "/bodyPal_03.png"}, {"/face_0_oval.png", "/face_1_heart.png", "/face_2_round.png"}, {"/eyes_01_", "/eyes_02_", "/eyes_03_"}, {"/lips_01_", "/lips_02_", "/lips_03_"}, {"/hair_01_short.png", "/hair_02_long.png", "/hair_03_flip.png"}, {"/brows_01_thin_", "/brows_02_thick_", "/brows_03_high_"}, {"/ball_black.png"}};
   /** Palettes: shirt, skin, eyes, hair, ball. */
   public static String[][] palettePaths = new String[][]{{"/shirt_01.plte", "/shirt_02.plte", "/shirt_03.plte", "/shirt_04.plte"}, {"/skin_01.plte", "/skin_02.plte", "/skin_03.plte", "/skin_04.plte"}, {"/iris_01.plte", "/iris_02.plte", "/iris_03.plte", "/iris_04.plte"}, {"/hair_01.plte", "/hair_02.plte", "/hair_03.plte", "/hair_04.plte"}, {"/ball_01.plte", "/ball_02.plte", "/ball_03.plte", "/ball_04.plte", "/ball_05.plte", "/ball_06.plte"}};
   /** Expressions 0 neutral, 1 happy, 2 sad of the eyes, the mouth and the brows. */
   private static final String[][] EXPRESSIONS = new String[][]{{"open.png", "bright.png", "teary.png"}, {"smile.png", "yeay.png", "frown.png"}, {"calm.png", "happy.png", "sad.png"}};
   /** Per face byte 1-11: the text entry naming its row and the number of choices. */
   private static final int[] LABELS = new int[]{9, 10, 11, 12, 13, 14, 15, 16, 46, 47, 48};
   /**
    * Row r edits face byte r + 1 and cycles it through 0 to COUNTS[r] - 1. Each count matches its
    * path or palette row, except hair and brows, whose extra value 3 draws no layer.
    */
   private static final int[] COUNTS = new int[]{3, 4, 4, 3, 3, 4, 3, 4, 4, 4, 6};
   /** Layer positions as Sprite.paint places them. */
   private static final int[] PLACES = new int[]{3, 137, 19, 79, 25, 98, 45, 126, 1, 48, 34, 89};
   /** The faces of the computer opponents. */
   private static final byte[][] FACES = new byte[][]{{0, 0, 1, 0, 0, 1, 2, 1, 0, 0, 0, 2}, {0, 1, 3, 1, 1, 0, 1, 0, 1, 1, 1, 3}, {0, 2, 0, 2, 2, 2, 3, 2, 2, 2, 2, 4}, {0, 0, 2, 3, 0, 1, 0, 1, 3, 3, 3, 5}, {0, 1, 1, 1, 1, 2, 2, 0, 0, 3, 1, 0}, {0, 2, 3, 0, 2, 0, 1, 2, 1, 0, 0, 2}, {0, 0, 0, 2, 1, 1, 3, 1, 2, 1, 2, 3}, {0, 1, 2, 3, 2, 2, 0, 0, 3, 2, 3, 4}, {0, 2, 1, 1, 0, 0, 2, 1, 0, 0, 1, 5}, {0, 0, 3, 0, 1, 1, 1, 2, 1, 3, 2, 0}, {0, 1, 0, 2, 2, 2, 3, 0, 2, 2, 0, 1}, {0, 2, 2, 3, 0, 0, 0, 1, 3, 1, 3, 2}, {0, 0, 1, 1, 1, 2, 1, 2, 0, 2, 0, 3}};
   private BowlingCanvas canvas;
   /**
    * Byte 0 is never edited here. Bytes 1-11 follow the class comment.
    */
   private byte[] face;
   private Image[] layers;
   private Image ball;
   private int row;
   private int flash;
   private int flashSide;

   public FaceEditorScreen(BowlingCanvas canvas) {
      this.canvas = canvas;
      this.loadFace();
      this.buildAllPreviews();
   }

   /** Takes a copy of the player's face to edit. */
   public final void loadFace() {
      // This is a copy, so left/right changes touch only this array until the save copies it back.
      // Leaving without saving drops them.
      this.face = new byte[12];
      System.arraycopy(this.canvas.getPlayerFace(), 0, this.face, 0, 12);
      this.row = 0;
   }

   public final void buildAllPreviews() {
      this.layers = buildPreviewImages(this.face);
      // The ball has its own six palettes, matching the 6 choices of byte 11.
      this.ball = recolour(basePaths[6][0], palettePaths[4][this.face[11]]);
   }

   public final void update(int delta) {
      BowlingCanvas c = this.canvas;
      this.flash -= delta;
      if (c.isPressed(15)) {
         // Adding 10 modulo 11 steps back one row with wrap: row 0 goes to 10.
         this.row = (this.row + 10) % 11;
      } else if (c.isPressed(16)) {
         this.row = (this.row + 1) % 11;
      } else if (c.isPressed(17) || c.isPressed(18)) {
         this.flashSide = c.isPressed(18) ? 1 : 0;
         // Lights the pressed side's arrow in paint until update's delta has counted this below
         // zero.
         this.flash = 200;
         // Adding COUNTS - 1 modulo COUNTS steps back with wrap: with 4 choices, 0 becomes 3. The
         // other side turns 3 into 0.
         this.face[this.row + 1] = (byte)((this.face[this.row + 1] + (this.flashSide == 1 ? 1 : COUNTS[this.row] - 1)) % COUNTS[this.row]);
         // Every change rebuilds all layers and the ball from the resources, not only the changed
         // part.
         this.buildAllPreviews();
      } else if (c.isPressed(14) || c.isPressed(21)) {
         System.arraycopy(this.face, 0, c.getPlayerFace(), 0, 12);
         BowlingCanvas.soundOn = false;
         c.saveGame(-1);
         // A save goes to state 3 when opened from the menu, else to state 9. Leaving without
         // saving always goes to 3.
         this.leave(fromMenu ? 3 : 9);
      } else if (c.isPressed(22)) {
         this.leave(3);
      }
   }

   private void leave(int state) {
      this.canvas.unloadMenuResources();
      // Cleared on every exit, so the next opening goes the game way unless a caller sets it
      // again.
      fromMenu = false;
      this.canvas.switchState(state);
   }

   public final void paint(Graphics g) {
      BowlingCanvas c = this.canvas;
      int w = c.width;
      g.setColor(0);
      g.fillRect(0, 0, w, c.height);
      draw(g, c.getImage(31), 0, 0, 20);
      GraphicalFont font = c.getFont();
      int h = font.getHeight();
      g.setColor(16777215);
      char[] text = c.getTextEntry(320, c.labels, 1);
      font.drawText(g, text, 0, text.length, w >> 1, 4, 17);
      // Each layer is drawn at its PLACES x offset from 45 left of centre and at its PLACES y.
      int x = (w >> 1) - 45;
      for(int i = 0; i < 6; ++i) {
         draw(g, this.layers[i], x + PLACES[i * 2], PLACES[i * 2 + 1], 20);
      }

      draw(g, this.ball, w - 30, 160, 3);
      // The row cursor moves 14 down per row, so row 10 sits at y 180.
      draw(g, c.getImage(38), w - 4, 40 + this.row * 14, 3);
      int y = 212;
      draw(g, c.getImage(36), w >> 1, y, 33);
      text = c.getTextEntry(LABELS[this.row], c.getMenuItems(), 0);
      font.drawText(g, text, 0, text.length, w >> 1, y, 17);
      // The choice is shown 1-based: stored value 2 of 4 choices reads "3/4".
      text = ((this.face[this.row + 1] + 1) + "/" + COUNTS[this.row]).toCharArray();
      font.drawText(g, text, 0, text.length, w >> 1, y + h, 17);
      draw(g, c.getImage(this.flash > 0 && this.flashSide == 0 ? 34 : 128), 30, y + h, 6);
      draw(g, c.getImage(this.flash > 0 && this.flashSide == 1 ? 35 : 129), w - 30, y + h, 10);
      draw(g, c.getImage(37), w >> 1, y + 2 * h + 4, 17);
      c.drawText(g, (char[])c.getSelectCommand(), (char[])c.getBackCommand());
   }

   /**
    * Null images are skipped, which is how missing hair or brows draw nothing.
    */
   private static void draw(Graphics g, Image image, int x, int y, int anchor) {
      if (image != null) {
         g.drawImage(image, x, y, anchor);
      }
   }

   private static Image recolour(String path, String palette) {
      byte[] data = ResourceLoader.readResource(path);
      // A null palette keeps the image's own colours, as the mouth does.
      if (palette != null) {
         data = PngChunks.replacePalette(data, ResourceLoader.readResource(palette));
      }

      return Image.createImage(data, 0, data.length);
   }

   /** A computer opponent's face (0-12), a copy the caller may change. */
   public static byte[] faceData(int preset) {
      byte[] face = new byte[12];
      System.arraycopy(FACES[preset], 0, face, 0, 12);
      return face;
   }

   /** The six layers body, face, eyes, mouth, hair, brows (hair and brows null when none), neutral expression. */
   public static Image[] buildPreviewImages(byte[] face) {
      Image[] expressions = buildExpressionImages(face);
      // Array order is the draw order, body first and brows last. Indexes 0, 3 and 6 pick the
      // neutral eyes, mouth and brows. Hair and brows both take the hair colour palette.
      return new Image[]{recolour(basePaths[0][face[1]], palettePaths[0][face[2]]), recolour(basePaths[1][face[4]], palettePaths[1][face[3]]), expressions[0], expressions[3], face[8] < 3 ? recolour(basePaths[4][face[8]], palettePaths[3][face[9]]) : null, expressions[6]};
   }

   /** The expression images: eyes, mouth and brows, three each (neutral, happy, sad). */
   public static Image[] buildExpressionImages(byte[] face) {
      Image[] images = new Image[9];

      for(int i = 0; i < 3; ++i) {
         // Paths join prefix and expression: "/eyes_02_" plus "bright.png" gives
         // "/eyes_02_bright.png".
         images[i] = recolour(basePaths[2][face[5]] + EXPRESSIONS[0][i], palettePaths[2][face[6]]);
         images[3 + i] = recolour(basePaths[3][face[7]] + EXPRESSIONS[1][i], null);
         // With brows value 3, the three brow slots stay null.
         if (face[10] < 3) {
            images[6 + i] = recolour(basePaths[5][face[10]] + EXPRESSIONS[2][i], palettePaths[3][face[9]]);
         }
      }

      return images;
   }
}
