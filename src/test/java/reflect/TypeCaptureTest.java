/*
 * Checks TypeCapture, which takes a generic type from an anonymous subclass. Gson can parse with
 * the captured type, and its raw type and text form can be read. Captures made by subclassing and
 * those built by the factory methods compare and hash alike.
 */
package reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.GameSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class TypeCaptureTest {

    /**
     * The empty anonymous subclass supplies List<String> as the captured type.
     */
    private final TypeCapture<List<String>> list = new TypeCapture<List<String>>() {
    };

    @Test
    public void capturesTheTypeForGsonAndComparesIt() {
        Set<String> items = GameSdk.getGson().fromJson("[\"a\"]", new TypeCapture<Set<String>>() {
        }.getType());
        assertEquals(Collections.singleton("a"), items);
        assertEquals(List.class, list.getRawType());
        assertEquals("java.util.List<java.lang.String>", list.toString());
        TypeCapture<?> built = TypeCapture.fromRawWithArgs(List.class, String.class);
        assertEquals(list, built);
        assertEquals(list.hashCode(), built.hashCode());
        assertEquals(list, TypeCapture.fromCanonical(list.getType()));
        assertEquals(TypeCapture.fromClass(String.class), TypeCapture.fromType(String.class));
        assertNotEquals(list, TypeCapture.fromClass(List.class));
    }

    /**
     * A subclass with no type argument throws as soon as it is constructed.
     */
    @Test(expected = RuntimeException.class)
    public void aRawCaptureIsRefused() {
        new TypeCapture() {
        };
    }

    @Test
    public void assignability() {
        assertTrue(TypeCapture.fromClass(Number.class).isAssignableFrom(Integer.class));
        assertFalse(TypeCapture.fromClass(Integer.class).isAssignableFrom(Number.class));
        // A null type gives false rather than an error.
        assertFalse(list.isAssignableFrom(null));
        // Type arguments must match: ArrayList<String> fits List<String> but ArrayList<Integer>
        // does not, and arrays of them follow the same rule.
        assertTrue(list.isAssignableFromCapture(new TypeCapture<ArrayList<String>>() {
        }));
        assertFalse(list.isAssignableFromCapture(new TypeCapture<ArrayList<Integer>>() {
        }));
        assertTrue(new TypeCapture<List<String>[]>() {
        }.isAssignableFromType(new TypeCapture<ArrayList<String>[]>() {
        }.getType()));
    }

    /**
     * Comparing against a bare type variable, here the E of List, fails with an AssertionError.
     */
    @Test(expected = AssertionError.class)
    public void aTypeVariableCannotBeCompared() {
        TypeCapture.fromType(List.class.getTypeParameters()[0]).isAssignableFrom(String.class);
    }
}
