/*
 * Stand-in for the platform's EntityMetadataCache: reads an entity's type from
 * metadata/<entity>.json on the classpath (properties by type; "selectFields" make a query
 * entity). An entity without a file gets a bare type.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, EntityMetadataCache::read);
    }

    private static MainEntityType read(String entity) {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entity + ".json")) {
            if (in == null) {
                return new MainEntityType(entity, properties);
            }
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject prop : list(json.getJSONArray("properties"))) {
                properties.put(prop.getString("name"), property(prop));
            }
            JSONArray select = json.getJSONArray("selectFields");
            if (select == null) {
                return new MainEntityType(entity, properties);
            }
            List<QuerySelectField> fields = new ArrayList<>();
            for (JSONObject field : list(select)) {
                fields.add(new QuerySelectField(field.getString("alias"), field.getString("displayName")));
            }
            return new QueryEntityType(entity, properties, fields);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static IDataEntityProperty property(JSONObject prop) {
        switch (String.valueOf(prop.getString("type"))) {
            case "basedata":
                return new BasedataProp();
            case "mulbasedata":
                return new MulBasedataProp();
            case "date":
                return new DateProp();
            case "combo":
                List<ValueMapItem> items = new ArrayList<>();
                for (JSONObject item : list(prop.getJSONArray("items"))) {
                    items.add(new ValueMapItem(item.getString("value"), new LocaleString(item.getString("name"))));
                }
                return new ComboProp(items);
            default:
                return new DynamicProperty();
        }
    }

    private static List<JSONObject> list(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(JSONObject.class);
    }
}
