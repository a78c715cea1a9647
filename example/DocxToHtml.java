import bwf.easypdf.EasyPdfException;
import bwf.easypdf.docx.Docx4jConverter;
import bwf.easypdf.docx.DocxWarmup;

import java.nio.file.Files;
import java.nio.file.Path;

/** Converts the .docx named by the argument to HTML on standard output. */
public final class DocxToHtml {

    public static void main(String[] args) throws Exception {
        DocxWarmup.warmUp();
        try {
            System.out.println(new Docx4jConverter().toHtml(Files.readAllBytes(Path.of(args[0]))));
        } catch (EasyPdfException e) {
            // A conversion failure has a null reason, so the line then begins with "null: ".
            System.err.println(e.getReason() + ": " + e.getMessage());
            System.exit(1);
        }
    }
}
