import java.util.ListResourceBundle;

/**
 * Test copy of the ClassMapping12 bundle that XMLConverter loads by name: it maps the test's
 * serializable class to its xsi:type and back.
 */
public class ClassMapping12 extends ListResourceBundle {
    protected Object[][] getContents() {
        String node = "com.jalrolor.xml.serialization.XMLObjectSerializerTest$Node";
        return new Object[][] {
            {node, "test:Node"},
            {"test:Node", node},
        };
    }
}
