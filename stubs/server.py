#!/usr/bin/env python3
"""Stand-in for the property-service server on 127.0.0.1:8765: serves the houses of its argument
(stubs/houses.json by default), keeps the images, repairs (by house) and feedback posted to it."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

files = {'/houses': open(sys.argv[1] if sys.argv[1:] else os.path.dirname(__file__) + '/houses.json', 'rb').read()}
repairs, feedback = {}, []


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path not in files:
            return self.send_error(404)
        self.answer(files[self.path])

    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length']))
        if self.path == '/upload':
            path = '/img/%d.jpg' % len(files)
            files[path] = body
            return self.answer(('http://' + self.headers['Host'] + path).encode())
        item = json.loads(body)
        (repairs.setdefault(item['proprietorId'], []) if self.path == '/repairs' else feedback).append(item)
        print('stored', self.path, body.decode(), flush=True)
        self.answer(b'{}')


HTTPServer(('127.0.0.1', 8765), Handler).serve_forever()
