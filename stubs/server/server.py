#!/usr/bin/env python3
"""Stand-in for Random Seat's web server, which can't be had here (see README.md).

Standard library only. Under /android_random_seat_app/ it answers what the app asks:
  data_collection/data_collection.php       appends the launch statistics to statistics.log
  data_collection/user_center_feedback.php  stores a feedback in feedback.log and answers finish
  updata_massage/updataMassage.json         the version list, from updataMassage.json beside it
Start: python3 stubs/server/server.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = "/android_random_seat_app/"


def append(name, record):
    with open(os.path.join(HERE, name), "a", encoding="utf-8") as f:
        f.write(json.dumps(record, ensure_ascii=False) + "\n")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if url.path == ROOT + "data_collection/data_collection.php":
            append("statistics.log", {k: query.get(k, "") for k in ("code", "phone_time", "download_platform", "version")})
            self.answer(json.dumps([{"return_results": "finish"}]).encode())
        elif url.path == ROOT + "data_collection/user_center_feedback.php":
            result = "empty"
            if query.get("feedback", "").strip():
                append("feedback.log", {k: query.get(k, "") for k in ("AndroidID", "feedback", "version")})
                result = "finish"
            self.answer(json.dumps([{"return_results": result}]).encode())
        elif url.path == ROOT + "updata_massage/updataMassage.json":
            with open(os.path.join(HERE, "updataMassage.json"), "rb") as f:
                self.answer(f.read())
        else:
            self.send_error(404)

    def answer(self, body):
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
