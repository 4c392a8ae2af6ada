import java.util.ListResourceBundle;

/**
 * Test copy of the ClassMapping bundle that the com.dranetor XMLConverter loads by name: it maps
 * the test's serializable class to its xsi:type and back.
 */
public class ClassMapping extends ListResourceBundle {
    /** The main bundle's mappings stay visible behind the test's own. */
    public ClassMapping() throws java.io.IOException {
        try (java.io.InputStream in = ClassMapping.class.getResourceAsStream("/ClassMapping.properties")) {
            setParent(new java.util.PropertyResourceBundle(in));
        }
    }

    protected Object[][] getContents() {
        String node = "com.dranetor.xml.serialization.XMLObjectSerializerTest$Node";
        return new Object[][] {
            {node, "test:Node"},
            {"test:Node", node},
        };
    }
}
