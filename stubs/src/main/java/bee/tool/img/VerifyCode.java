// Stand-in for the bee framework's VerifyCode: a random code drawn into a GIF.
package bee.tool.img;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

public class VerifyCode {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static Img getImgCode() throws IOException {
        Img img = new Img();
        img.verifyCode = String.format("%04d", RANDOM.nextInt(10000));
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
            g.drawLine(RANDOM.nextInt(80), RANDOM.nextInt(30), RANDOM.nextInt(80), RANDOM.nextInt(30));
        }
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(img.verifyCode, 10, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        img.bytes = out.toByteArray();
        return img;
    }

    public static class Img {
        public String verifyCode;
        private byte[] bytes;

        public byte[] getBytes() {
            return bytes;
        }
    }
}
