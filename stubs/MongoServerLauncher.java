// Stand-in for a MongoDB server (none can be installed here): starts de.bwaldvogel's mongo-java-server,
// an in-memory server speaking the real MongoDB wire protocol, so the program can run in nosql mode.
// Usage (see README): java -cp "$(cat target/cp.txt)" stubs/MongoServerLauncher.java [port]
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerLauncher {
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        new MongoServer(new MemoryBackend()).bind("localhost", port);
        System.out.println("mongo-java-server listening on localhost:" + port);
        Thread.currentThread().join();
    }
}
