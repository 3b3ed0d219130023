// Stand-in for the store's connector module (the server the app talks to), used by the tests and
// by the README's start command. This file writes the one-page order PDF of get_order_pdf.
package connector;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A minimal hand-written PDF 1.4: one A4 page of Helvetica text lines. */
final class OrderPdf {
    record Line(String text, boolean bold) { }

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");
    private static final int MAX_LINES = 52;
    private static final int MAX_CHARS = 90;

    static byte[] render(List<Line> lines) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        write(content, "BT\n50 800 Td\n16 TL\n");
        int n = 0;
        for (Line l : lines) {
            String rest = l.text();
            do { // wrap long lines at a space
                int cut = rest.length() <= MAX_CHARS ? rest.length() : Math.max(rest.lastIndexOf(' ', MAX_CHARS), MAX_CHARS / 2);
                if (++n > MAX_LINES) break;
                write(content, (l.bold() ? "/F2 12 Tf\n" : "/F1 10 Tf\n") + "(");
                content.writeBytes(escape(rest.substring(0, cut)));
                write(content, ") Tj T*\n");
                rest = rest.substring(cut).trim();
            } while (!rest.isEmpty());
        }
        write(content, "ET\n");
        byte[] stream = content.toByteArray();

        List<byte[]> objects = new ArrayList<>();
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"));
        objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                + "/Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        write(s, "<< /Length " + stream.length + " >>\nstream\n");
        s.writeBytes(stream);
        write(s, "\nendstream");
        objects.add(s.toByteArray());

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        write(pdf, "%PDF-1.4\n");
        pdf.writeBytes(new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            write(pdf, (i + 1) + " 0 obj\n");
            pdf.writeBytes(objects.get(i));
            write(pdf, "\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, x.toString());
        return pdf.toByteArray();
    }

    /** The text as a PDF string body: WinAnsi bytes, with \ ( ) escaped and unmappable characters as '?'. */
    private static byte[] escape(String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (char c : text.toCharArray()) {
            if (c < 32) c = ' ';
            byte[] enc = String.valueOf(c).getBytes(WIN_ANSI);
            if (c == '\\' || c == '(' || c == ')') b.write('\\');
            b.writeBytes(enc.length == 1 ? enc : new byte[]{'?'});
        }
        return b.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(ascii(s));
    }

    private OrderPdf() { }
}
