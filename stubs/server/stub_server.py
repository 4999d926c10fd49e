#!/usr/bin/env python3
"""Stand-in for two servers the app talks to and that can't be had here: the shop's API and the
social network's (VK) API, with its sign-in page. A plain stand-in: it answers only the calls the
app makes (command/*.java), in the shapes its parsers read (parser/*.java), computed from the
request's parameters and from data.json beside this file. Python 3, standard library only.

Routes (any host name; the path decides, and the parameters decide whose data is served):
  /mobile/<method>?...   the shop: countries, cities, geo, catalogs, deals, news, collection,
                         stores, products, materials. {"success": true, "data": ...}. An unknown
                         city, country or product id gives {"success": false}, the parsers'
                         "not found" / empty shape; a known id with nothing matching gives an
                         empty list.
  /method/<method>?...   VK, legacy shapes (no v=): photos.getAlbums, photos.get,
                         photos.getComments, users.get, likes.isLiked, likes.add, likes.delete,
                         photos.createComment. Likes and new comments are kept in memory while it
                         runs. The methods that take an access_token answer VK error 5 to a token
                         this server did not issue.
  /authorize?...         the sign-in page (https://oauth.vk.com/authorize?client_id=..&
                         redirect_uri=..): one link per user of data.json. Following a link, i.e.
                         GET /authorize?...&user_id=<id>&grant=1, issues a token and answers 302 to
                         <redirect_uri>#access_token=<token>&expires_in=86400&user_id=<id>
                         (redirect_uri defaults to https://oauth.vk.com/blank.html). A test gets a
                         token the same way, reading the Location header. The "cancel" link
                         redirects to <redirect_uri>#error=access_denied&... instead.
  /blank.html            an empty page (the redirect target).
  /uploads/..., /photos/..., /captcha.php
                         a small solid-colour PNG; the colour comes from a hash of the path, so
                         different images differ.

Captcha rule: photos.createComment with a message containing the word "captcha" (any case) answers
VK error 14 with a new captcha_sid (digits) and a captcha_img on this server. The retry is accepted
when captcha_key is the captcha_sid's digits reversed (sid 123456 -> key 654321); a wrong key gets
a new error 14.

data.json: countries (with the currency of their prices), cities (with lat/long), stores (with
city_id), catalogs (with their order and the cities that carry them; a city's products are those of
its catalogs), products (with catalog_id, subcatalog_id, barcodes, the ids of the stores that have
them, recommendations), deals (city_id), news and looks (country_id), materials, and vk: group_id,
albums, photos, users, comments; "likes" there are the ids of the users who liked the item.

Usage: stub_server.py [--bind 127.0.0.1] [--port 443] [--cert C] [--key K] [--data D]
(or the environment variables STUB_BIND and STUB_PORT; the certificate and key default to
target/stub-cert/cert.pem and key.pem, which with-server.sh makes). On a port other than 443 (a dry
run) the domains and the https image URLs it hands out carry that port, so they point back at it.
"""

import argparse
import hashlib
import html
import json
import math
import os
import secrets
import ssl
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))

D = {}                  # data.json
LIKES = {}              # ("photo" | "photo_comment", item id) -> set of user ids
TOKENS = {}             # access_token -> user id
CAPTCHAS = set()        # captcha_sids handed out and not yet answered
LOCK = threading.Lock()
PORT_SUFFIX = ""        # ":<port>" on a dry run
HOSTS = []              # host names whose URLs get PORT_SUFFIX


def number(q, name, kind=int):
    """The parameter's value as a number, or None when it is missing or not a number."""
    try:
        return kind(q[name])
    except (KeyError, ValueError):
        return None


def find(items, key, value):
    return next((x for x in items if x[key] == value), None)


def ok(data, **extra):
    return dict(success=True, data=data, **extra)


NOT_FOUND = {"success": False}


def pick(item, *keys):
    return {k: item[k] for k in keys}


# ---- the shop: /mobile/<method> ----

def city_products(city_id):
    catalogs = [c["id"] for c in D["catalogs"] if city_id in c["cities"]]
    return [p for p in D["products"] if p["catalog_id"] in catalogs]


def product_json(p, city_id):
    """A product as the parsers read it; recommendations only name products sold in the city."""
    in_city = [x["id"] for x in city_products(city_id)]
    out = pick(p, "id", "title", "thumbnail", "img", "price", "currency")
    out["recommendations"] = [r for r in p["recommendations"] if r in in_city]
    return out


def countries(q):
    return ok([dict(pick(c, "id", "name"), domain=c["domain"] + PORT_SUFFIX) for c in D["countries"]])


def cities(q):
    return ok([pick(c, "id", "name", "country_id") for c in D["cities"]])


def geo(q):
    """The nearest city to lat/long (always one city: the app needs it)."""
    lat, lon = number(q, "lat", float) or 0.0, number(q, "long", float) or 0.0

    def distance(c):
        return math.hypot(c["lat"] - lat, (c["long"] - lon) * math.cos(math.radians(lat)))
    return ok([pick(min(D["cities"], key=distance), "id", "name", "country_id")])


def catalogs(q):
    city = find(D["cities"], "id", number(q, "city_id"))
    if city is None:
        return NOT_FOUND
    cats = sorted((c for c in D["catalogs"] if city["id"] in c["cities"]), key=lambda c: c["order"])
    prices = [p["price"] for p in city_products(city["id"])] or [0]
    return ok([dict(pick(c, "id", "title", "img"), subcategories=c["subcategories"]) for c in cats],
              minPrice=math.floor(min(prices)), maxPrice=math.ceil(max(prices)),
              currency=find(D["countries"], "id", city["country_id"])["currency"])


def deals(q):
    city_id = number(q, "city_id")
    if find(D["cities"], "id", city_id) is None:
        return NOT_FOUND
    return ok([pick(d, "id", "title", "img", "description", "url")
               for d in D["deals"] if d["city_id"] == city_id])


def news(q):
    country_id = number(q, "country_id")
    if find(D["countries"], "id", country_id) is None:
        return NOT_FOUND
    return ok([pick(n, "id", "title", "img", "description", "url")
               for n in D["news"] if n["country_id"] == country_id])


def collection(q):
    country_id = number(q, "country_id")
    if find(D["countries"], "id", country_id) is None:
        return NOT_FOUND
    return ok([pick(x, "id", "title", "img") for x in D["looks"] if x["country_id"] == country_id])


def materials(q):
    return ok([pick(m, "id", "title", "img", "description") for m in D["materials"]])


def stores(q):
    """The city's stores; with product_id, only those that have the product."""
    city_id = number(q, "city_id")
    if find(D["cities"], "id", city_id) is None:
        return NOT_FOUND
    found = [s for s in D["stores"] if s["city_id"] == city_id]
    if "product_id" in q:
        product = find(D["products"], "id", number(q, "product_id"))
        if product is None:
            return NOT_FOUND
        found = [s for s in found if s["id"] in product["stores"]]
    return ok([pick(s, "id", "title", "address", "workTime", "lat", "longt", "underground", "phone", "image")
               for s in found])


def products(q):
    """By id (one object), by barcode (a list), or a page of a subcategory (a list)."""
    city_id = number(q, "city_id")
    if find(D["cities"], "id", city_id) is None:
        return NOT_FOUND
    here = city_products(city_id)
    if "id" in q:
        p = find(here, "id", number(q, "id"))
        if p is None:
            return NOT_FOUND
        return ok(dict(pick(p, "catalog_id", "subcatalog_id"), products=product_json(p, city_id)))
    if "barcode" in q:
        found = [p for p in here if q["barcode"] in p["barcodes"]]
        ids = {"catalog_id": 0, "subcatalog_id": 0}
        if found:
            ids = pick(found[0], "catalog_id", "subcatalog_id")
        return ok(dict(ids, products=[product_json(p, city_id) for p in found]))
    catalog_id, subcatalog_id = number(q, "catalog_id") or 0, number(q, "subcatalog_id") or 0
    low, high = number(q, "min_price"), number(q, "max_price")
    found = [p for p in here if p["catalog_id"] == catalog_id and p["subcatalog_id"] == subcatalog_id
             and (low is None or p["price"] >= low) and (high is None or p["price"] <= high)]
    found.sort(key=lambda p: p["id"])
    offset, limit = number(q, "offset") or 0, number(q, "limit") or 20
    return ok({"catalog_id": catalog_id, "subcatalog_id": subcatalog_id,
               "products": [product_json(p, city_id) for p in found[offset:offset + limit]]})


SHOP = {"countries": countries, "cities": cities, "geo": geo, "catalogs": catalogs, "deals": deals,
        "news": news, "collection": collection, "materials": materials, "stores": stores,
        "products": products}


# ---- VK: /method/<method> ----

class VKError(Exception):
    def __init__(self, code, message, **extra):
        super().__init__(message)
        self.answer = dict(error_code=code, error_msg=message, **extra)


def token_user(q):
    if q.get("access_token") not in TOKENS:
        raise VKError(5, "User authorization failed: invalid access_token.")
    return TOKENS[q["access_token"]]


def group_owner(q):
    return q.get("owner_id") == "-%d" % D["vk"]["group_id"]


def album_photos(aid):
    return [p for p in D["vk"]["photos"] if p["aid"] == aid]


def photo_comments(pid):
    return [c for c in D["vk"]["comments"] if c["pid"] == pid]


def likes_of(kind, item_id, user_id=None):
    users = LIKES.get((kind, item_id), set())
    return {"count": len(users), "user_likes": int(user_id in users)}


def get_albums(q):
    if not group_owner(q):
        return []
    out = []
    for a in D["vk"]["albums"]:
        album = dict(pick(a, "aid", "thumb_id", "title", "description", "created"),
                     owner_id=-D["vk"]["group_id"], updated=a["created"], size=len(album_photos(a["aid"])))
        if q.get("need_covers") == "1":
            album["thumb_src"] = a["sizes"][0]["src"]
        if q.get("photo_sizes") == "1":
            album["sizes"] = a["sizes"]
        out.append(album)
    return out


def get_photos(q):
    if not group_owner(q):
        return []
    out = []
    for p in album_photos(number(q, "aid")):
        photo = dict(p, owner_id=-D["vk"]["group_id"])
        if q.get("extended") == "1":
            photo["likes"] = likes_of("photo", p["pid"])
            photo["comments"] = {"count": len(photo_comments(p["pid"]))}
        out.append(photo)
    return out


def get_comments(q):
    """[total, comment, ...], oldest first unless sort=desc."""
    user = token_user(q)
    found = sorted(photo_comments(number(q, "photo_id")), key=lambda c: c["cid"],
                   reverse=q.get("sort") == "desc")
    offset, count = number(q, "offset") or 0, number(q, "count") or 20
    out = [len(found)]
    for c in found[offset:offset + count]:
        comment = pick(c, "cid", "from_id", "date", "message")
        if q.get("need_likes") == "1":
            comment["likes"] = dict(likes_of("photo_comment", c["cid"], user), can_like=1)
        out.append(comment)
    return out


def get_users(q):
    out = []
    for part in q.get("user_ids", "").split(","):
        user = find(D["vk"]["users"], "uid", int(part)) if part.strip().isdigit() else None
        if user is not None and user not in out:
            out.append(user)
    with_photo = "photo_50" in q.get("fields", "").split(",")
    return [u if with_photo else pick(u, "uid", "first_name", "last_name") for u in out]


def liked_item(q):
    """The likes key for type and item_id, checking that the item exists."""
    kind, item_id = q.get("type"), number(q, "item_id")
    items = {"photo": (D["vk"]["photos"], "pid"), "photo_comment": (D["vk"]["comments"], "cid")}
    if kind not in items or find(items[kind][0], items[kind][1], item_id) is None:
        raise VKError(100, "One of the parameters specified was missing or invalid: item_id or type.")
    return kind, item_id


def is_liked(q):
    user = token_user(q)
    return likes_of(*liked_item(q), user)["user_likes"]


def add_like(q):
    user = token_user(q)
    key = liked_item(q)
    LIKES.setdefault(key, set()).add(user)
    return {"likes": len(LIKES[key])}


def delete_like(q):
    user = token_user(q)
    key = liked_item(q)
    LIKES.setdefault(key, set()).discard(user)
    return {"likes": len(LIKES[key])}


def create_comment(q):
    user = token_user(q)
    pid, message = number(q, "photo_id"), q.get("message", "")
    if find(D["vk"]["photos"], "pid", pid) is None or not message.strip():
        raise VKError(100, "One of the parameters specified was missing or invalid: photo_id or message.")
    if "captcha" in message.lower():
        sid = q.get("captcha_sid", "")
        if sid in CAPTCHAS and q.get("captcha_key") == sid[::-1]:
            CAPTCHAS.discard(sid)
        else:
            sid = str(100000 + secrets.randbelow(900000))
            CAPTCHAS.add(sid)
            raise VKError(14, "Captcha needed", captcha_sid=sid,
                          captcha_img="https://api.vk.com/captcha.php?sid=%s&s=1" % sid)
    cid = max(c["cid"] for c in D["vk"]["comments"]) + 1
    D["vk"]["comments"].append({"cid": cid, "pid": pid, "from_id": user, "date": int(time.time()),
                                "message": message})
    return cid


VK = {"photos.getAlbums": get_albums, "photos.get": get_photos, "photos.getComments": get_comments,
      "users.get": get_users, "likes.isLiked": is_liked, "likes.add": add_like,
      "likes.delete": delete_like, "photos.createComment": create_comment}


def vk(method, q):
    if method not in VK:
        return {"error": {"error_code": 3, "error_msg": "Unknown method passed"}}
    try:
        return {"response": VK[method](q)}
    except VKError as e:
        params = [{"key": k, "value": v} for k, v in q.items() if k != "access_token"]
        return {"error": dict(e.answer, request_params=params)}


# ---- the sign-in page: /authorize ----

def authorize(q):
    """(status, headers, body): the page, or the 302 back to redirect_uri."""
    redirect = q.get("redirect_uri") or "https://oauth.vk.com/blank.html"
    if q.get("grant") == "0":
        return 302, {"Location": redirect + "#error=access_denied&error_reason=user_denied"
                     "&error_description=User%20denied%20your%20request"}, b""
    user_id = number(q, "user_id")
    if q.get("grant") == "1" and find(D["vk"]["users"], "uid", user_id) is not None:
        token = secrets.token_hex(20)
        TOKENS[token] = user_id
        fragment = urlencode({"access_token": token, "expires_in": 86400, "user_id": user_id})
        return 302, {"Location": redirect + "#" + fragment}, b""
    base = {k: v for k, v in q.items() if k not in ("user_id", "grant")}
    links = "".join('<p><a href="/authorize?%s">Войти как %s %s</a></p>' % (
        html.escape(urlencode(dict(base, user_id=u["uid"], grant=1))),
        html.escape(u["first_name"]), html.escape(u["last_name"])) for u in D["vk"]["users"])
    cancel = '<p><a href="/authorize?%s">Отмена</a></p>' % html.escape(urlencode(dict(base, grant=0)))
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>Вход</title></head>'
            '<body><h3>Вход (заглушка)</h3>%s%s</body></html>' % (links, cancel))
    return 200, {"Content-Type": "text/html; charset=utf-8"}, page.encode("utf-8")


# ---- placeholder images ----

def png(path, size=64):
    """A size x size PNG of one colour taken from a hash of the path."""
    colour = bytes(96 + b // 2 for b in hashlib.md5(path.encode("utf-8")).digest()[:3])
    rows = (b"\x00" + colour * size) * size

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


# ---- HTTP ----

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        with LOCK:
            status, headers, body = answer(url.path, url.query, q)
        self.send_response(status)
        for name, value in headers.items():
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def answer(path, query, q):
    """(status, headers, body) for a GET of path with the query string query (parsed: q)."""
    if path.startswith("/mobile/") and path[8:] in SHOP:
        return json_answer(SHOP[path[8:]](q))
    if path.startswith("/method/"):
        return json_answer(vk(path[8:], q))
    if path == "/authorize":
        return authorize(q)
    if path == "/blank.html":
        return 200, {"Content-Type": "text/html; charset=utf-8"}, b"<html><body></body></html>"
    if path.startswith(("/uploads/", "/photos/", "/captcha.php")):
        return 200, {"Content-Type": "image/png"}, png(path + "?" + query)
    return 404, {"Content-Type": "text/plain; charset=utf-8"}, b"not found\n"


def json_answer(data):
    text = json.dumps(data, ensure_ascii=False)
    for host in HOSTS if PORT_SUFFIX else []:
        text = text.replace("https://%s/" % host, "https://%s%s/" % (host, PORT_SUFFIX))
    return 200, {"Content-Type": "application/json; charset=utf-8"}, text.encode("utf-8")


def main():
    global PORT_SUFFIX
    parser = argparse.ArgumentParser(description="Stand-in for the shop's API and the VK API.")
    parser.add_argument("--bind", default=os.environ.get("STUB_BIND", "127.0.0.1"))
    parser.add_argument("--port", type=int, default=int(os.environ.get("STUB_PORT", "443")))
    parser.add_argument("--cert", default=os.path.join(ROOT, "target/stub-cert/cert.pem"))
    parser.add_argument("--key", default=os.path.join(ROOT, "target/stub-cert/key.pem"))
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    args = parser.parse_args()

    with open(args.data, encoding="utf-8") as f:
        D.update(json.load(f))
    for p in D["vk"]["photos"]:
        LIKES[("photo", p["pid"])] = set(p.pop("likes"))
    for c in D["vk"]["comments"]:
        LIKES[("photo_comment", c["cid"])] = set(c.pop("likes"))
    HOSTS.extend(["api.vk.com", "oauth.vk.com"] + [c["domain"] for c in D["countries"]])
    if args.port != 443:
        PORT_SUFFIX = ":%d" % args.port

    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server = ThreadingHTTPServer((args.bind, args.port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("stub server on https://%s:%d" % (args.bind, args.port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
