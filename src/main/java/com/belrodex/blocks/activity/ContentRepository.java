/*
 * Parses the bundled catalogue into a list of items in file order; every call reads and parses the
 * file again, with nothing cached.
 */
package com.belrodex.blocks.activity;

import com.belrodex.blocks.pojos.ContentForMcpe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The catalogue of content items, bundled with the app as contents.json.
 */
public class ContentRepository {

    public static List<ContentForMcpe> getContents() throws Exception {
        try (Reader reader = new InputStreamReader(
                ContentRepository.class.getResourceAsStream("/contents.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<ContentForMcpe>>() {
            }.getType());
        }
    }
}
