/*
 * The start: plays the host of the operation service. Reads typed commands from standard input,
 * one a line ('#' starts a comment), sets the request's user, calls OperationServiceImpl and
 * DataTrashService as the host would, and prints what came back.
 */
package kd.bos.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceStandIn;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.service.operation.trash.DataTrashService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.AduitLogServiceHelper;

/**
 * Each input line is one command: its first word picks the branch in run, and the rest of the line
 * is that command's argument text. The user command puts a user id on RequestContext.get() for the
 * operations that follow it.
 */
public class ExampleMain {

	/** Route of the demo entities, on which the sql command runs. */
	private static final String ROUTE = "demo";

	/**
	 * One mapper serves both jobs: it parses the JSON rows of the data command and prints records
	 * as JSON for show and trashview.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Input is read until it ends. Blank lines and '#' lines are skipped. Each command is echoed
	 * with "> " and then run. Any exception becomes one "error:" line and the loop goes on, so one
	 * failing command does not stop the rest of the script.
	 */
	public static void main(String[] args) throws Exception {
		// the service's informational log lines would bury the results
		Logger.getLogger("").setLevel(Level.WARNING);
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				run(line);
			} catch (Exception e) {
				System.out.println("error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The line is split into at most two parts, so the rest keeps its inner spaces, which the JSON
	 * of data and the text of sql need. For example, "op audit demo_bill 3,4" gives the command
	 * "op" and the rest "audit demo_bill 3,4".
	 */
	private static void run(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		// The service is created for every command, even those that do not use it.
		DataTrashService trashService = DataTrashService.create();
		switch (words[0]) {
		case "user":
			RequestContext.get().setCurrUserId(Long.parseLong(rest));
			break;
		case "data":
			runData(rest);
			break;
		case "op": {
			// The syntax is op <opKey> <entity> <ids> [var=value ...]. Words from index 3 on
			// become option variables, so "op audit demo_bill 3,4" calls the ids form with ids 3
			// and 4 and an option without variables.
			String[] parts = rest.split("\\s+");
			print(new OperationServiceImpl().localInvokeOperation(parts[0], parts[1], ids(parts[2]), option(parts, 3)));
			break;
		}
		case "show":
			show(rest.split("\\s+"));
			break;
		case "lock": {
			String[] parts = rest.split("\\s+");
			// The ids stay strings here, split at commas. The returned map holds what was refused,
			// so an empty map means every id was locked.
			Map<String, String> refused = DataMutex.create().batchRequire(parts[0], Arrays.asList(parts[1].split(",")), new ArrayList<String>());
			System.out.println(refused.isEmpty() ? "locked" : "refused: " + refused);
			break;
		}
		case "unlock": {
			String[] parts = rest.split("\\s+");
			DataMutex.create().batchRelease(parts[0], Arrays.asList(parts[1].split(",")));
			System.out.println("unlocked");
			break;
		}
		case "restore":
			trashService.restore(ids(rest));
			System.out.println("restored");
			break;
		case "trashview": {
			// RefObject is an out parameter: it starts false, and getViewData may set it, so its
			// value is read only after the call.
			RefObject<Boolean> largeData = new RefObject<>(false);
			DynamicObject view = trashService.getViewData(Long.valueOf(rest), largeData);
			System.out.println(MAPPER.writeValueAsString(toMap(view)) + " largeData=" + largeData.getValue());
			break;
		}
		case "deltip":
			System.out.println("list: " + trashService.getListDelTipMsg(rest));
			System.out.println("bill: " + trashService.getBillDelTipMsg(rest));
			break;
		case "cleantrash":
			trashService.cleanExpiredData();
			System.out.println("cleaned");
			break;
		case "log":
			((LogServiceStandIn) ServiceFactory.getService(ILogService.class)).getLogs().forEach(System.out::println);
			AduitLogServiceHelper.getLogs().forEach(System.out::println);
			break;
		case "sql":
			sql(rest);
			break;
		default:
			System.out.println("unknown command: " + words[0]);
		}
	}

	/** data <opKey> <entity> <json array> [var=value ...] */
	private static void runData(String rest) throws Exception {
		// The text is split into three parts, so head[2] holds the JSON array together with any
		// trailing var=value words.
		String[] head = rest.split("\\s+", 3);
		JsonParser parser = MAPPER.getFactory().createParser(head[2]);
		List<Map<String, Object>> rows = MAPPER.readValue(parser, new TypeReference<List<Map<String, Object>>>() {
		});
		// The parser stops just after the array it read, so its character offset marks where the
		// option words begin. For `[{"billno":"A1"}] x=1`, the text after the offset trims to
		// "x=1".
		int end = (int) parser.getCurrentLocation().getCharOffset();
		MainEntityType type = EntityMetadataCache.getDataEntityType(head[1]);
		DynamicObject[] objs = new DynamicObject[rows.size()];
		// Each JSON object becomes a new instance of the named entity and is filled from its keys.
		// The operation then runs on these in-memory records through the data-entities form of
		// localInvokeOperation.
		for (int i = 0; i < objs.length; i++) {
			objs[i] = type.createInstance();
			fill(objs[i], rows.get(i));
		}
		String vars = head[2].substring(end).trim();
		print(new OperationServiceImpl().localInvokeOperation(head[0], objs, option(vars.isEmpty() ? new String[0] : vars.split("\\s+"), 0)));
	}

	/** Sets each value of the json object; arrays fill entry rows, a number on a basedata field loads that record. */
	@SuppressWarnings("unchecked")
	private static void fill(DynamicObject obj, Map<String, Object> values) {
		for (Map.Entry<String, Object> value : values.entrySet()) {
			IDataEntityProperty prop = obj.getDataEntityType().getProperties().get(value.getKey());
			if (prop instanceof ICollectionProperty) {
				DynamicObjectCollection rows = obj.getDynamicObjectCollection(value.getKey());
				// Each element of the JSON array is an object that fills a new entry row. Because
				// fill recurses, entries nested inside entries work the same way.
				for (Object row : (List<Object>) value.getValue()) {
					fill(rows.addNew(), (Map<String, Object>) row);
				}
			} else if (prop instanceof BasedataProp) {
				DynamicObjectType refType = ((BasedataProp) prop).getDynamicComplexPropertyType();
				// The JSON number is used as a primary key: the record of the referenced type is
				// loaded, so "customer": 5 sets the customer record with id 5.
				obj.set(prop, BusinessDataServiceHelper.loadSingleFromCache(((Number) value.getValue()).longValue(), refType));
			} else {
				// Any other key, including one with no property found, is set by name with the
				// JSON value as parsed.
				obj.set(value.getKey(), value.getValue());
			}
		}
	}

	private static void show(String[] parts) throws Exception {
		// Without an id list, every id of the entity is queried in id order first. Both paths then
		// load full records through one "in" filter on the entity's real primary key name.
		Object[] pks = parts.length > 1 ? ids(parts[1]) : QueryServiceHelper.query(parts[0], "id", new QFilter[0], "id").stream().map(row -> row.get("id")).toArray();
		String pkName = EntityMetadataCache.getDataEntityType(parts[0]).getPrimaryKey().getName();
		for (DynamicObject obj : BusinessDataServiceHelper.load(parts[0], "", new QFilter[] { new QFilter(pkName, "in", pks) })) {
			System.out.println(MAPPER.writeValueAsString(toMap(obj)));
		}
	}

	private static Map<String, Object> toMap(DynamicObject obj) {
		// A LinkedHashMap keeps the metadata's property order in the printed JSON.
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
			Object value = obj.get(prop);
			// Entry collections become lists of nested maps, references are reduced to their
			// primary key, and dates become "yyyy-MM-dd HH:mm:ss" text, so every value can be
			// written as JSON.
			if (value instanceof DynamicObjectCollection) {
				List<Object> rows = new ArrayList<>();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(toMap(row));
				}
				value = rows;
			} else if (value instanceof DynamicObject) {
				value = ((DynamicObject) value).getPkValue();
			} else if (value instanceof Date) {
				value = String.format("%tF %<tT", value);
			}
			map.put(prop.getName(), value);
		}
		return map;
	}

	private static void sql(String statement) {
		DBRoute route = DBRoute.of(ROUTE);
		// Statements not starting with "select" (any case) run as updates, and the affected row
		// count is printed.
		if (!statement.toLowerCase().startsWith("select")) {
			System.out.println(DB.execute(route, statement) + " rows");
			return;
		}
		DB.query(route, statement, rs -> {
			ResultSetMetaData meta = rs.getMetaData();
			// Each result row prints as a list of its column values in column order. JDBC column
			// indexes start at 1. The callback's return value is not used.
			while (rs.next()) {
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.add(rs.getObject(i));
				}
				System.out.println(row);
			}
			return null;
		});
	}

	private static OperateOption option(String[] parts, int start) {
		OperateOption option = OperateOption.create();
		for (int i = start; i < parts.length; i++) {
			// Each word is split at its first '=' only, so "a=b=c" sets variable a to "b=c".
			// Values stay strings.
			String[] pair = parts[i].split("=", 2);
			option.setVariableValue(pair[0], pair[1]);
		}
		return option;
	}

	private static Object[] ids(String text) {
		// A comma list becomes Long keys, for example "1,2" becomes [1L, 2L].
		return Arrays.stream(text.split(",")).map(Long::valueOf).toArray();
	}

	/**
	 * One summary line is printed, then one indented line per error or validation info.
	 */
	private static void print(OperationResult result) {
		System.out.println("success=" + result.isSuccess() + " successIds=" + result.getSuccessPkIds() + " message=" + result.getMessage());
		for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
			if (info instanceof OperateErrorInfo) {
				OperateErrorInfo error = (OperateErrorInfo) info;
				// Infos that are also ValidationErrorInfo show their validator key, and the other
				// operate errors show their error code. Infos of neither kind print only the
				// record key and message.
				String key = info instanceof ValidationErrorInfo ? ((ValidationErrorInfo) info).getValidatorKey() : error.getErrorCode();
				System.out.println("  " + error.getLevel() + " " + key + " [" + info.getPkValue() + "] " + info.getMessage());
			} else {
				System.out.println("  [" + info.getPkValue() + "] " + info.getMessage());
			}
		}
		// When the result carries a sponsor, it is printed together with its interaction context.
		if (result.getSponsor() != null) {
			System.out.println("  interaction: " + result.getSponsor() + " " + result.getInteractionContext());
		}
	}
}
