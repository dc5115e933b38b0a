/*
 * Tests an ID generator that builds prefixed, fixed-length IDs from an alphabet and is consumed
 * like an iterator through hasNext and next. The tests cover the command-line entry point, full
 * enumeration, the two ready-made alphabets and skipping ahead. Tests of main either swap the
 * standard streams or launch a separate JVM, so that exiting with status 1 can be observed without
 * ending the test run.
 */
package org.lorberix.compbio.samplename.toy;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import org.junit.Test;

public class IdGeneratorTest
{
    /**
     * Calls next until hasNext is false; on a generator that is already exhausted this returns an
     * empty list.
     */
    private static List<String> drain(IdGenerator generator)
    {
        List<String> ids = new ArrayList<String>();
        while (generator.hasNext()) ids.add(generator.next());
        return ids;
    }

    private static Set<Character> chars(List<String> ids)
    {
        Set<Character> found = new HashSet<Character>();
        for (String id : ids) for (char c : id.toCharArray()) found.add(c);
        return found;
    }

    @Test
    public void mainPrintsCountToStderrAndIdsToStdout()
    {
        // Keeps the real streams so the finally block can restore them even if main throws;
        // otherwise later tests would print into these buffers.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try
        {
            // With ID length 1 and the 27-character alphabet, main must report 27 possible IDs on
            // stderr and print three distinct IDs on stdout.
            IdGenerator.main(new String[] {"S", "1", "0", "3"});
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("Possible IDs for alphabet size 27, ID length 1: 27", errBytes.toString().trim());
        String [] ids = outBytes.toString().trim().split("\\s+");
        assertEquals(3, new HashSet<String>(List.of(ids)).size());
        for (String id : ids) assertTrue(id, id.matches("S[B-Z2-9]"));
    }

    @Test
    public void mainWithFewerThanFourArgumentsPrintsUsageAndExits1() throws Exception
    {
        // Finds the classes location from the code source so the child JVM runs the same compiled
        // class.
        String classes = new File(IdGenerator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                IdGenerator.class.getName(), "S", "1", "0").start();
        // Reads stderr before waiting, so a full pipe cannot block the child.
        String err = new String(process.getErrorStream().readAllBytes());
        assertEquals(1, process.waitFor());
        assertTrue(err, err.startsWith("Usage: java " + IdGenerator.class.getName() + " prefix idLength"));
    }

    @Test
    public void ownOddAlphabetEnumeratesEveryIdOnceThenStops()
    {
        // Three characters at length 3 give 3 × 3 × 3 = 27 IDs.
        IdGenerator generator = new IdGenerator("p", new char[] {'a', 'b', 'c'}, 3);
        List<String> ids = drain(generator);
        assertEquals(27, generator.getNumPossibleIds());
        assertEquals(27, new HashSet<String>(ids).size());
        for (String id : ids) assertTrue(id, id.matches("p[abc]{3}"));
        assertFalse(generator.hasNext());
        assertThrows(NoSuchElementException.class, generator::next);
        assertThrows(UnsupportedOperationException.class, generator::remove);
        // A two-character alphabet is rejected, while the three-character one above is accepted.
        assertThrows(IllegalArgumentException.class, () -> new IdGenerator("p", new char[] {'a', 'b'}, 3));
    }

    @Test
    public void readyAlphabetsUseTheirListedCharactersAndNullPrefixIsEmpty()
    {
        List<String> ids31 = drain(IdGenerator.new31Instance(null, 1));
        assertEquals(31, ids31.size());
        // The literal is wrapped in a list so both sides become sets of characters, ignoring ID
        // order.
        assertEquals(chars(List.of("ABCDEFGHJKMNPQRSTUVWXYZ23456789")), chars(ids31));
        List<String> ids27 = drain(IdGenerator.new27Instance(null, 1));
        assertEquals(27, ids27.size());
        assertEquals(chars(List.of("BCDFGHJKMNPQRSTVWXZ23456789")), chars(ids27));
    }

    @Test
    public void skipStartsAtTheNthIdOfAFreshGenerator()
    {
        // Length 2 over 27 characters gives 729 IDs, so skip(100) must leave exactly the last 629
        // in the same order.
        List<String> all = drain(IdGenerator.new27Instance("X", 2));
        IdGenerator skipped = IdGenerator.new27Instance("X", 2);
        skipped.skip(100);
        assertEquals(all.subList(100, all.size()), drain(skipped));
    }
}
