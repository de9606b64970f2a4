// Example of what a user of Swagger2docsify does: generate a docsify site from a Swagger 2 JSON
// (file or http URL), then, when an upload URL is given, zip the site and post it to that server.
// Usage (see README): java -cp "target/classes:$(cat target/cp.txt)" examples/Swagger2docsifyExample.java <api> <dir> [uploadUrl]
import com.minedex.mpaas.swagger.Swagger2docsify;

public class Swagger2docsifyExample {
    public static void main(String[] args) {
        Swagger2docsify docs = Swagger2docsify.build().api(args[0]).save(args[1]);
        if (args.length > 2) {
            docs.upload(args[2]).token("example-token").code("example");
        }
        System.out.println(docs.generateDocument());
    }
}
