/*
 * Spring configuration that builds the MongoDatabase bean from MpaasQueryConfig. It combines the
 * driver's default codecs with automatic POJO codecs, applies the dbUrl connection string and
 * optional credentials, and opens the database named dbDatabase. If building fails, the error is
 * rethrown only when the configured database is not a SQL database; otherwise it is logged at
 * debug level and the bean is null.
 */
package com.minedex.mpaas.mongodb;

import com.minedex.mpaas.common.exception.MpaasRuntimeException;
import com.minedex.mpaas.log.SWordLogger;
import com.minedex.mpaas.query.conf.MpaasQueryConfig;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.PojoCodecProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MongodbConfiguration {

    @Autowired
    private MpaasQueryConfig config;

    @Autowired
    private SWordLogger logger;

    @Bean
    public MongoDatabase mongodbConfig() {
        MongoDatabase database = null;
        try {
            //重修定义2个解析器
            CodecRegistry codecRegistry = CodecRegistries.fromRegistries(
                    MongoClientSettings.getDefaultCodecRegistry(),
                    CodecRegistries.fromProviders(PojoCodecProvider.builder().automatic(true).build()));
            MongoClientSettings.Builder builder =
                    MongoClientSettings.builder().codecRegistry(codecRegistry).applyConnectionString(new ConnectionString(config.dbUrl));

            // Credentials are added only for a username that is not blank; dbDatabase serves as
            // their source database.
            if (config.dbUsername != null && config.dbUsername.trim().length() > 0) {
                MongoCredential credential = MongoCredential.createCredential(config.dbUsername, config.dbDatabase, config.getPassword().toCharArray());
                builder.credential(credential);
            }

            MongoClientSettings settings = builder.build();

            MongoClient client = MongoClients.create(settings);
            database = client.getDatabase(config.dbDatabase);
        } catch (Throwable ex) {
            // A SQL deployment can start without MongoDB, and the returned database is then null.
            if (!config.isSqlDatabase()) {
                throw new MpaasRuntimeException(ex);
            }
            logger.debug("mongodb configuration exception:%s", ex.getMessage());
        }
        return database;
    }

}
