package server;

import static server.Backend.done;
import static server.Backend.none;
import static server.Backend.num;
import static server.Backend.ok;

import java.util.List;
import java.util.Map;

/** The backend stand-in's endpoints of the start and the home screen (see Backend). */
class ShellApi {
	static void register(final Backend backend) {
		// The splash ad: the newest start figure.
		backend.on("Other/GetStartFigure", request -> {
			List<Map<String, Object>> figures = backend.table("startfigure");
			return figures.isEmpty() ? none() : ok(figures.get(figures.size() - 1));
		});
		// Each pick-list with its items.
		backend.on("Other/GetItemList", request -> Backend.rows(backend.table("itemlist")));
		// The newest version of the package, when it is newer than the one the app runs.
		backend.on("Other/CheckVersion", request -> {
			String pkg = request.require("Package");
			long running = request.intParam("Version", 0);
			Map<String, Object> newest = null;
			for (Map<String, Object> row : Backend.where(backend.table("version"), "Package", pkg)) {
				if (Backend.str(row.get("Type")).equals(request.param("Type"))
						&& (newest == null || num(row.get("Version")) > num(newest.get("Version")))) {
					newest = row;
				}
			}
			if (newest == null || num(newest.get("Version")) <= running) {
				return Backend.envelope("error", "当前已是最新版本", null);
			}
			return ok(newest);
		});
		// Which home tile was opened, kept as a visit log.
		backend.on("Other/AddModularLog", request -> {
			Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
			row.put("Modular", request.require("Modular"));
			row.put("CreateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			backend.table("modularlog").add(row);
			return done("记录成功");
		});
	}
}
