#!/usr/bin/env python3
"""Stand-in for the app's posts server, run as its own program on this machine.

POST /posts with {"id": type, "start": s, "limit": n} answers {"stat": "ok", "posts": [...]}: the
posts of that type from posts.json beside this file (type 0: the latest of every type), newest
first, from start, at most limit. The media a post names (audio, pdf, image) are files in media/,
served by GET /media/NAME; in the answer they become full URLs on this server.

Usage: posts_server.py [PORT]   (or the POSTS_PORT setting; default 8808)
"""
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA_FIELDS = ("audio", "pdf", "image")

with open(os.path.join(HERE, "posts.json"), encoding="utf-8") as f:
    POSTS = json.load(f)


def select(post_type, start, limit):
    chosen = [p for p in POSTS if post_type == 0 or p["type"] == post_type]
    chosen.sort(key=lambda p: p["postTime"], reverse=True)
    return chosen[max(start, 0):max(start, 0) + max(limit, 0)]


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=HERE, **kwargs)

    def do_GET(self):
        if not self.path.startswith("/media/"):
            self.send_error(404)
            return
        super().do_GET()

    def do_POST(self):
        if self.path != "/posts":
            self.send_error(404)
            return
        try:
            length = int(self.headers.get("Content-Length") or 0)
            request = json.loads(self.rfile.read(length) or b"{}")
            posts = select(int(request["id"]), int(request["start"]), int(request["limit"]))
        except (ValueError, KeyError, TypeError):
            self.answer(400, {"stat": "fail", "message": "expects id, start and limit"})
            return
        base = "http://%s/media/" % self.headers.get("Host", "localhost")
        for i, post in enumerate(posts):
            post = dict(post)
            for field in MEDIA_FIELDS:
                if post.get(field):
                    post[field] = base + post[field]
            posts[i] = post
        self.answer(200, {"stat": "ok", "posts": posts})

    def answer(self, code, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("POSTS_PORT", "8808"))
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("posts server on port %d" % server.server_address[1], flush=True)
    server.serve_forever()
