#!/bin/bash
# Stand-in for the restaurant's server, which is outside this project: a throwaway PostgreSQL on
# 127.0.0.1:1987 with database cs_cardapio (schema.sql + sample.sql, kept as template
# cs_cardapio_modelo) and a Samba share "imagens" (this folder's imagens/) on 127.0.0.1:445 for
# Samba user postgres, as the app reaches them.
#   server.sh start   start both (idempotent)
#   server.sh reset   put cs_cardapio back to the sample (starts both first when needed)
#   server.sh stop    stop both and remove the state folder
# Quiet on success; a message on stderr and a non-zero exit when something fails.
set -u

here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
cd / || exit 1

state=/tmp/garcom-stub
port=1987
db=cs_cardapio
template=cs_cardapio_modelo
smb_password='<SMB_PASSWORD>'

fail() {
    echo "server.sh: $*" >&2
    exit 1
}

# Prints the tail of a log file on stderr (used before failing).
show_log() {
    [ -f "$1" ] && tail -n 20 "$1" >&2
}

# Runs a command, showing its output (the last lines) only when it fails.
quiet() {
    local out
    out=$("$@" 2>&1) || { printf '%s\n' "$out" | tail -n 20 >&2; return 1; }
}

find_pgbin() {
    pgbin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
}

ensure_packages() {
    local missing=()
    find_pgbin
    [ -n "$pgbin" ] && [ -x "$pgbin/initdb" ] || missing+=(postgresql)
    command -v smbd >/dev/null && command -v smbpasswd >/dev/null || missing+=(samba)
    [ ${#missing[@]} -eq 0 ] && return
    quiet apt-get update || fail "apt-get update failed"
    DEBIAN_FRONTEND=noninteractive quiet apt-get install -y "${missing[@]}" || fail "could not install ${missing[*]}"
    find_pgbin
    [ -n "$pgbin" ] || fail "no PostgreSQL binaries under /usr/lib/postgresql after installing"
}

pg_up() {
    "$pgbin/pg_isready" -q -h 127.0.0.1 -p "$port"
}

smb_up() {
    (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null
}

pg() {
    "$pgbin/$1" -h 127.0.0.1 -p "$port" -U postgres "${@:2}"
}

# Loads the template database when missing and creates cs_cardapio from it when missing.
ensure_db() {
    local have
    have=$(pg psql -X -d postgres -tAc "select string_agg(datname, ' ') from pg_database") ||
        fail "cannot query PostgreSQL on port $port"
    if [[ " $have " != *" $template "* ]]; then
        quiet pg createdb "$template" || fail "createdb $template failed"
        quiet pg psql -X -q -v ON_ERROR_STOP=1 -1 -d "$template" -f "$here/schema.sql" -f "$here/sample.sql" ||
            { pg dropdb "$template" 2>/dev/null; fail "loading schema.sql and sample.sql failed"; }
    fi
    if [[ " $have " != *" $db "* ]]; then
        quiet pg createdb -T "$template" "$db" || fail "createdb $db failed"
    fi
}

stop_servers() {
    if [ -n "$pgbin" ] && [ -f "$state/pg/data/postmaster.pid" ]; then
        runuser -u postgres -- "$pgbin/pg_ctl" -D "$state/pg/data" -w -m fast stop >>"$state/pg/server.log" 2>&1 ||
            { show_log "$state/pg/server.log"; fail "pg_ctl stop failed"; }
    fi
    if [ -f "$state/smbd.pid" ]; then
        local pid i
        pid=$(cat "$state/smbd.pid")
        if kill "$pid" 2>/dev/null; then
            for ((i = 0; i < 100; i++)); do
                kill -0 "$pid" 2>/dev/null || break
                sleep 0.1
            done
            kill -0 "$pid" 2>/dev/null && fail "smbd (pid $pid) did not stop"
        fi
    fi
}

write_smb_conf() {
    local s=$state/samba force_user=""
    runuser -u postgres -- test -r "$here/imagens/imagem_indisponivel.png" || force_user="force user = root"
    cat >"$s/smb.conf" <<EOF
[global]
server role = standalone server
server min protocol = NT1
interfaces = 127.0.0.1
bind interfaces only = yes
disable netbios = yes
smb ports = 445
private dir = $s/private
passdb backend = tdbsam:$s/private/passdb.tdb
lock directory = $s/lock
state directory = $s/state
cache directory = $s/cache
pid directory = $s/pid
ncalrpc dir = $s/ncalrpc
log file = $s/log/log.smbd

[imagens]
path = $here/imagens
read only = yes
valid users = postgres
$force_user
EOF
}

start() {
    ensure_packages
    if pg_up && smb_up; then
        ensure_db
        return
    fi

    stop_servers
    rm -rf "$state"
    mkdir -p "$state/pg" "$state/samba"/{private,lock,state,cache,pid,ncalrpc,log} || fail "cannot create $state"
    chown postgres: "$state/pg" || fail "cannot hand $state/pg to user postgres"

    runuser -u postgres -- "$pgbin/initdb" -D "$state/pg/data" -A trust -E UTF8 --locale=C.UTF-8 \
        >"$state/pg/initdb.log" 2>&1 || { show_log "$state/pg/initdb.log"; fail "initdb failed"; }
    runuser -u postgres -- "$pgbin/pg_ctl" -D "$state/pg/data" -l "$state/pg/server.log" -w \
        -o "-p $port -k /tmp -c listen_addresses=127.0.0.1" start >/dev/null 2>&1 ||
        { show_log "$state/pg/server.log"; fail "PostgreSQL did not start on port $port"; }
    ensure_db

    write_smb_conf
    printf '%s\n%s\n' "$smb_password" "$smb_password" |
        quiet smbpasswd -c "$state/samba/smb.conf" -s -a postgres || fail "smbpasswd failed"
    smbd --foreground -s "$state/samba/smb.conf" -l "$state/samba/log" \
        </dev/null >>"$state/samba/log/smbd.out" 2>&1 &
    echo $! >"$state/smbd.pid"

    local i
    for ((i = 0; i < 300; i++)); do
        pg_up && smb_up && return
        kill -0 "$(cat "$state/smbd.pid")" 2>/dev/null ||
            { show_log "$state/samba/log/log.smbd"; show_log "$state/samba/log/smbd.out"; fail "smbd exited"; }
        sleep 0.1
    done
    pg_up || { show_log "$state/pg/server.log"; fail "PostgreSQL does not answer on 127.0.0.1:$port"; }
    show_log "$state/samba/log/log.smbd"
    fail "smbd does not answer on 127.0.0.1:445"
}

reset() {
    find_pgbin
    if [ -z "$pgbin" ] || ! pg_up || ! smb_up; then
        start
    fi
    quiet pg dropdb --if-exists --force "$db" || fail "dropdb $db failed"
    quiet pg createdb -T "$template" "$db" || fail "createdb $db from $template failed"
}

stop() {
    find_pgbin
    stop_servers
    rm -rf "$state"
}

case "${1:-}" in
    start) start ;;
    reset) reset ;;
    stop) stop ;;
    *) fail "usage: server.sh start|reset|stop" ;;
esac
