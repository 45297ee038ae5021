#!/usr/bin/env python3
# Stand-in servers for the app's native engine, one HTTPS process on 127.0.0.1:
#  - update.vendor.example: stands in for the update and activation (licence)
#    server; it never grants a subscription or a trial.
#  - orsp.vendor.example: stands in for the online reputation service; it rates
#    hosts against unsafe-hosts.txt.
# Usage: python3 stand_in_servers.py [port]   (default port 443)
import os
import re
import ssl
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CERT = os.path.join(HERE, "tls", "cert.pem")
KEY = os.path.join(HERE, "tls", "key.pem")
UNSAFE_HOSTS_FILE = os.path.join(HERE, "unsafe-hosts.txt")

UPDATE_HOST = "update.vendor.example"
ORSP_HOST = "orsp.vendor.example"
AVS_PATH = "/avs-web/AVS"
RATING_PATH = "/rating"
HANDSHAKE_DELAY = 0.2  # seconds

RESULT_CODE_REFUSED = -3
RESULT_UNSUPPORTED_PLATFORM = -27
RESULT_CORRUPTED_PACKET = -28
SERVICE_STATE_NONE = 5


def load_unsafe_hosts(path):
    hosts = set()
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.split("#", 1)[0].strip().lower().rstrip(".")
            if line:
                hosts.add(line)
    return hosts


UNSAFE_HOSTS = load_unsafe_hosts(UNSAFE_HOSTS_FILE)


def platform_supported(platform, os_version):
    """Android 1.5 and later; anything else is unsupported."""
    if not platform.startswith("Android"):
        return False
    m = re.match(r"\s*(\d+)(?:\.(\d+))?", os_version or "")
    if not m:
        return False
    major = int(m.group(1))
    minor = int(m.group(2) or 0)
    return (major, minor) >= (1, 5)


def avs_answer(body):
    """Returns (request type for the log, answer fields). Never grants anything."""
    try:
        text = body.decode("utf-8")
        fields = parse_qs(text, keep_blank_values=True, strict_parsing=bool(text),
                          errors="strict")
    except (UnicodeDecodeError, ValueError):
        return "-", {"result": RESULT_CORRUPTED_PACKET, "valid": 0}
    first = {k: v[0] for k, v in fields.items()}
    request = first.get("request", "")
    request_type = request if request in ("activate", "update") else "-"
    if not platform_supported(first.get("platform", ""), first.get("os_version")):
        return request_type, {"result": RESULT_UNSUPPORTED_PLATFORM, "valid": 0}
    if request_type == "-":
        return request_type, {"result": RESULT_CORRUPTED_PACKET, "valid": 0}
    return request_type, {"result": RESULT_CODE_REFUSED, "valid": 0,
                          "service_state": SERVICE_STATE_NONE}


def host_is_unsafe(url):
    url = url.strip()
    if not re.match(r"[A-Za-z][A-Za-z0-9+.-]*://", url):
        url = "http://" + url
    try:
        host = (urlsplit(url).hostname or "").rstrip(".")
    except ValueError:
        return False
    return any(host == h or host.endswith("." + h) for h in UNSAFE_HOSTS)


class Handler(BaseHTTPRequestHandler):
    timeout = 30

    def setup(self):
        super().setup()
        # A server across a network answers a little later; the updater's abort at the
        # connecting stage (UpdaterThreadTest) is made in that time.
        time.sleep(HANDSHAKE_DELAY)
        self.request.do_handshake()

    def log_message(self, format, *args):
        pass  # own log line per request instead (no query strings, no codes)

    def log(self, host, path, request_type, answer):
        print("%s %s %s %s %s" % (self.command, host or "-", path, request_type, answer),
              flush=True)

    def reply(self, status, body=b"", headers=()):
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        if body:
            self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if body and self.command != "HEAD":
            self.wfile.write(body)

    def handle_any(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(min(length, 1 << 20)) if length > 0 else b""
        host = (self.headers.get("Host") or "").strip().lower()
        host = host.rsplit(":", 1)[0] if ":" in host else host
        path = urlsplit(self.path).path
        if host == UPDATE_HOST:
            self.handle_update(host, path, body)
        elif host == ORSP_HOST:
            self.handle_orsp(host, path)
        else:
            self.log(host, path, "-", 404)
            self.reply(404)

    def handle_update(self, host, path, body):
        if path != AVS_PATH:
            self.log(host, path, "-", 404)
            self.reply(404)
        elif self.command != "POST":
            self.log(host, path, "-", 405)
            self.reply(405, headers=[("Allow", "POST")])
        else:
            request_type, fields = avs_answer(body)
            self.log(host, path, request_type, "result=%d" % fields["result"])
            text = "".join("%s=%s\n" % kv for kv in fields.items())
            self.reply(200, text.encode("ascii"))

    def handle_orsp(self, host, path):
        if path != RATING_PATH:
            self.log(host, path, "-", 404)
            self.reply(404)
        elif self.command not in ("GET", "HEAD"):
            self.log(host, path, "-", 405)
            self.reply(405, headers=[("Allow", "GET")])
        else:
            urls = parse_qs(urlsplit(self.path).query).get("url")
            if not urls:
                self.log(host, path, "rating", 400)
                self.reply(400)
                return
            rating = 0 if host_is_unsafe(urls[0]) else 1
            self.log(host, path, "rating", "rating=%d" % rating)
            self.reply(200, b"rating=%d\n" % rating)

    do_GET = do_POST = do_HEAD = do_PUT = do_DELETE = do_PATCH = do_OPTIONS = handle_any


class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        if isinstance(sys.exc_info()[1], (ssl.SSLEOFError, ConnectionError)):
            return  # e.g. a bare connect to check the port is up
        print("connection from %s failed: %s" % (client_address[0], sys.exc_info()[1]),
              flush=True)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 443
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    server = Server(("127.0.0.1", port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True,
                                        do_handshake_on_connect=False)
    print("stand-in servers on https://127.0.0.1:%d (%s, %s)" % (port, UPDATE_HOST, ORSP_HOST),
          flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
