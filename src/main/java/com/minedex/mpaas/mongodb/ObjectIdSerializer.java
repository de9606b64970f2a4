/*
 * Jackson serializer that writes an ObjectId as its hex string.
 */
package com.minedex.mpaas.mongodb;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.bson.types.ObjectId;

public class ObjectIdSerializer extends JsonSerializer<ObjectId> {


    @Override
    public void serialize(ObjectId objectId, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // A new ObjectMapper on each call writes the string through the given generator, which
        // produces a quoted JSON string.
        ObjectMapper om = new ObjectMapper();
        om.writeValue(jsonGenerator, objectId.toString());
    }
}
